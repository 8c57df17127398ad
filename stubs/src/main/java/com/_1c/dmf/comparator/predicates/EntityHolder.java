// Stands in for the comparator's code: an entity of a configuration model with its parameters.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.model.configuration.ParameterCollection;
import com._1c.dmf.model.entities.Entity;

import java.util.NoSuchElementException;
import java.util.stream.Stream;

public class EntityHolder implements INewEntityParameterHolder, IOldEntityParameterHolder {
    private final ModelHolder owner;
    private final Entity entity;

    EntityHolder(ModelHolder owner, Entity entity) {
        this.owner = owner;
        this.entity = entity;
    }

    @Override
    public ParameterCollection getParameters() {
        return owner.getModel().getParameters(entity);
    }

    @Override
    public Entity getEntity() {
        return entity;
    }

    @Override
    public Stream<AttributeHolder> getItems() {
        return entity.getAttributes().stream().map(attribute -> new AttributeHolder(owner.getModel(), attribute));
    }

    @Override
    public AttributeHolder find(IComparisonContext context, NamedParameterPointer<?> pointer) {
        AttributeHolder item = tryFind(context, pointer);
        if (item == null) {
            throw new NoSuchElementException("Entity \"" + entity + "\" has no attribute with " + pointer);
        }
        return item;
    }

    @Override
    public AttributeHolder tryFind(IComparisonContext context, NamedParameterPointer<?> pointer) {
        return getItems().filter(item -> pointer.isPresent(context, item)).findFirst().orElse(null);
    }

    @Override
    public AttributeHolder getItemByName(String name) {
        return getItems().filter(item -> item.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public ModelHolder getOwner() {
        return owner;
    }

    @Override
    public EntityHolder getParent() {
        return entity.getParent() == null ? null : new EntityHolder(owner, entity.getParent());
    }

    @Override
    public String toString() {
        return entity.getName();
    }
}
