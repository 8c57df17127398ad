// Stands in for the comparator's code: the entities of one extension zone of a configuration model.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Entity;

import java.util.NoSuchElementException;
import java.util.Objects;

public class ModelHolder implements IEntitiesModelParameterHolder<EntityHolder> {
    private final ConfigurationModel model;
    private final String extZone;

    public ModelHolder(ConfigurationModel model, String extZone) {
        this.model = model;
        this.extZone = extZone;
    }

    ConfigurationModel getModel() {
        return model;
    }

    public EntityHolder holder(Entity entity) {
        return new EntityHolder(this, entity);
    }

    @Override
    public <V> EntityHolder find(IComparisonContext context, NamedParameterPointer<V> pointer, V value) {
        EntityHolder entity = tryFind(context, pointer, value);
        if (entity == null) {
            throw new NoSuchElementException("No entity with " + pointer + " = " + value + " in zone \"" + extZone + "\"");
        }
        return entity;
    }

    @Override
    public <V> EntityHolder tryFind(IComparisonContext context, NamedParameterPointer<V> pointer, V value) {
        return model.getEntitiesModel().getEntities().stream()
            .filter(entity -> entity.getExtZone().equals(extZone))
            .map(this::holder)
            .filter(entity -> pointer.isPresent(context, entity) && Objects.equals(pointer.value(context, entity), value))
            .findFirst().orElse(null);
    }
}
