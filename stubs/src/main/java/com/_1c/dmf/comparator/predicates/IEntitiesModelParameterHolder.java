// Stands in for the comparator's code: the entities of a model's extension zone.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.comparator.IComparisonContext;

import javax.annotation.Nullable;

public interface IEntitiesModelParameterHolder<E extends IEntityParameterHolder> {
    /** The entity whose parameter equals the value; throws NoSuchElementException if none. */
    <V> E find(IComparisonContext context, NamedParameterPointer<V> pointer, V value);

    @Nullable
    <V> E tryFind(IComparisonContext context, NamedParameterPointer<V> pointer, V value);
}
