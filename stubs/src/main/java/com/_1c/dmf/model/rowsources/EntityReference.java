// Stands in for the comparator's code: an instance of an entity in a row source.
package com._1c.dmf.model.rowsources;

import com._1c.dmf.model.entities.Entity;

public abstract class EntityReference extends RowSource {
    private final Entity entity;

    EntityReference(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    String aliasBase() {
        return entity.getName();
    }

    @Override
    String body(Aliases aliases) {
        return entity.getName();
    }
}
