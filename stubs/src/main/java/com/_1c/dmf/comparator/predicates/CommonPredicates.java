// Stands in for the comparator's code: the predicates that converters are built of.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.model.entities.DataTypeKind;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

public final class CommonPredicates {
    private CommonPredicates() {
    }

    /** True when all are true; stops at the first false. */
    @SafeVarargs
    public static <T, C> IPredicate<T, C> and(IPredicate<? super T, ? super C>... predicates) {
        return (context, holder) -> Arrays.stream(predicates).allMatch(predicate -> predicate.match(context, holder));
    }

    public static <T, C> IPredicate<T, C> not(IPredicate<? super T, ? super C> predicate) {
        return (context, holder) -> !predicate.match(context, holder);
    }

    public static <T, C> IPredicate<T, C> has(IParameterPointer<? super T, ? super C, ?> pointer) {
        return pointer::isPresent;
    }

    public static <T extends IEntityParameterHolder, C> IPredicate<T, C> hasItem(
        IPredicate<? super IAttributeParameterHolder, ? super C> predicate
    ) {
        return (context, holder) -> holder.getItems().anyMatch(item -> predicate.match(context, item));
    }

    public static <T extends IEntityParameterHolder, C> IPredicate<T, C> hasParent() {
        return (context, holder) -> holder.getParent() != null;
    }

    /** Points the pointer at the holder's parent; not present without a parent. */
    public static <V> IParameterPointer<IEntityParameterHolder, IComparisonContext, V> parent(
        IParameterPointer<? super IEntityParameterHolder, ? super IComparisonContext, V> pointer
    ) {
        return new IParameterPointer<>() {
            @Override
            public boolean isPresent(IComparisonContext context, IEntityParameterHolder holder) {
                return holder.getParent() != null && pointer.isPresent(context, holder.getParent());
            }

            @Override
            public V value(IComparisonContext context, IEntityParameterHolder holder) {
                return pointer.value(context, holder.getParent());
            }
        };
    }

    /** True when the condition is false, else the then-predicate. */
    public static <T, C> IPredicate<T, C> if_(IPredicate<? super T, ? super C> condition,
                                              IPredicate<? super T, ? super C> then) {
        return (context, holder) -> !condition.match(context, holder) || then.match(context, holder);
    }

    public static <T, C> IPredicate<T, C> then(IPredicate<? super T, ? super C> predicate) {
        return predicate::match;
    }

    /** Both present and equal. */
    public static <T, C, V> IPredicate<T, C> eq(IParameterPointer<? super T, ? super C, V> first,
                                                IParameterPointer<? super T, ? super C, V> second) {
        return (context, holder) -> first.isPresent(context, holder) && second.isPresent(context, holder)
            && Objects.equals(first.value(context, holder), second.value(context, holder));
    }

    /** Not present, or an empty collection. */
    public static <T, C> IPredicate<T, C> isEmpty(IParameterPointer<? super T, ? super C, ? extends Collection<?>> pointer) {
        return (context, holder) -> !pointer.isPresent(context, holder) || pointer.value(context, holder).isEmpty();
    }

    public static <C> TypesPredicates<C> types() {
        return new TypesPredicates<>();
    }

    public static final class TypesPredicates<C> {
        public IPredicate<IExpressionAssingable, C> isSingleType() {
            return (context, holder) -> holder.getTypes().size() == 1;
        }

        public IPredicate<IExpressionAssingable, C> hasType(DataTypeKind kind) {
            return (context, holder) -> holder.getTypes().getType(kind) != null;
        }
    }
}
