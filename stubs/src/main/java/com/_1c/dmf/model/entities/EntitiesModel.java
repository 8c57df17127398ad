// Stands in for the comparator's code: the entities of a configuration and its compatibility mode.
package com._1c.dmf.model.entities;

import java.util.ArrayList;
import java.util.List;

public class EntitiesModel {
    private final CompatibilityMode compatibilityMode;
    private final List<Entity> entities = new ArrayList<>();

    public EntitiesModel(CompatibilityMode compatibilityMode) {
        this.compatibilityMode = compatibilityMode;
    }

    public CompatibilityMode getCompatibilityMode() {
        return compatibilityMode;
    }

    public List<Entity> getEntities() {
        return entities;
    }
}
