// Stands in for the comparator's code: a function that the migration applies to each value.
package com._1c.dmf.model.expressions;

@FunctionalInterface
public interface IFunction {
    Object apply(Object value);
}
