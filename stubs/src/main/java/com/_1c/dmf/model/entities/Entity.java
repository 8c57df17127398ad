// Stands in for the comparator's code: a table of a configuration.
package com._1c.dmf.model.entities;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class Entity {
    private final EntitiesModel model;
    private final String name;
    private final String extZone;
    private final Entity parent;
    private final List<Attribute> attributes = new ArrayList<>();
    private final List<SeparatorInfo> separators = new ArrayList<>();

    public Entity(EntitiesModel model, String name, String extZone, @Nullable Entity parent) {
        this.model = model;
        this.name = name;
        this.extZone = extZone;
        this.parent = parent;
    }

    public EntitiesModel getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getExtZone() {
        return extZone;
    }

    /** The owning entity, such as a VT table's object. */
    @Nullable
    public Entity getParent() {
        return parent;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public List<SeparatorInfo> getSeparators() {
        return separators;
    }

    @Override
    public String toString() {
        return name;
    }
}
