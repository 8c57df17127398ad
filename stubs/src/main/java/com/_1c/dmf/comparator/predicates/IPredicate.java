// Stands in for the comparator's code: a test of a holder in a comparison context.
package com._1c.dmf.comparator.predicates;

@FunctionalInterface
public interface IPredicate<T, C> {
    boolean match(C context, T holder);
}
