/*
 * Compares two type-domain patterns read through pointers from the same holder and context.
 */
package com._1c.dmf.v8.converters.common;

import com._1c.dmf.comparator.predicates.IParameterPointer;
import com._1c.dmf.comparator.predicates.IPredicate;

import java.util.Set;
import java.util.UUID;

public final class TypeDomainPatternPredicates {
    private TypeDomainPatternPredicates() {
    }

    /**
     * @return true if both patterns are present and every type of the first is in the second.
     */
    public static <T, C> IPredicate<T, C> isSubset(IParameterPointer<? super T, ? super C, Set<UUID>> pattern,
                                                   IParameterPointer<? super T, ? super C, Set<UUID>> ofPattern) {
        // Presence is checked before either value is read; e.g. {A} against {A, B} is true, {A, B}
        // against {A} is false, and an empty first pattern is a subset of any present second one.
        return (context, holder) -> pattern.isPresent(context, holder) && ofPattern.isPresent(context, holder)
            && ofPattern.value(context, holder).containsAll(pattern.value(context, holder));
    }
}
