// Stands in for the comparator's code: an entity with its parameters and its attributes' holders.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.model.entities.Entity;

import java.util.stream.Stream;

import javax.annotation.Nullable;

public interface IEntityParameterHolder extends IParameterHolder {
    Entity getEntity();

    /** The attributes' holders in attribute order. */
    Stream<? extends IAttributeParameterHolder> getItems();

    /** The first item with the parameter; throws NoSuchElementException if none. */
    IAttributeParameterHolder find(IComparisonContext context, NamedParameterPointer<?> pointer);

    @Nullable
    IAttributeParameterHolder tryFind(IComparisonContext context, NamedParameterPointer<?> pointer);

    @Nullable
    IAttributeParameterHolder getItemByName(String name);

    /** The model holder that the entity was found in. */
    Object getOwner();

    /** The holder of the owning entity, such as a VT table's object. */
    @Nullable
    IEntityParameterHolder getParent();
}
