// Stands in for the comparator's code: a configuration's entities and the parameters of its elements.
package com._1c.dmf.model.configuration;

import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ConfigurationModel {
    private final EntitiesModel entitiesModel;
    private final Map<Object, ParameterCollection> parameters = new HashMap<>();

    public ConfigurationModel(CompatibilityMode compatibilityMode) {
        this.entitiesModel = new EntitiesModel(compatibilityMode);
    }

    public EntitiesModel getEntitiesModel() {
        return entitiesModel;
    }

    /** The parameters of an entity or an attribute of this model. */
    public ParameterCollection getParameters(Object element) {
        return parameters.getOrDefault(element, ParameterCollection.of());
    }

    public void setParameters(Object element, Object... namesAndValues) {
        parameters.put(element, ParameterCollection.of(namesAndValues));
    }

    public Entity addEntity(String name, String extZone, @Nullable Entity parent, Object... namesAndValues) {
        Entity entity = new Entity(entitiesModel, name, extZone, parent);
        entitiesModel.getEntities().add(entity);
        setParameters(entity, namesAndValues);
        return entity;
    }

    public Attribute addAttribute(Entity entity, String name, Object... namesAndValues) {
        return addAttribute(entity, name, new DataTypeKind[0], namesAndValues);
    }

    public Attribute addAttribute(Entity entity, String name, DataTypeKind[] types, Object... namesAndValues) {
        Attribute attribute = new Attribute(name, types);
        entity.getAttributes().add(attribute);
        setParameters(attribute, namesAndValues);
        return attribute;
    }
}
