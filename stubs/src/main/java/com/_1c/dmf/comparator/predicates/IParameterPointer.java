// Stands in for the comparator's code: reads a value of a holder in a comparison context.
package com._1c.dmf.comparator.predicates;

public interface IParameterPointer<T, C, V> {
    boolean isPresent(C context, T holder);

    V value(C context, T holder);
}
