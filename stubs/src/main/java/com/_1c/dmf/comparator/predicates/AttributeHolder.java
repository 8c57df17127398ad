// Stands in for the comparator's code: an attribute of a configuration model with its parameters.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.configuration.ParameterCollection;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.Types;

public class AttributeHolder implements INewAttributeParameterHolder {
    private final ConfigurationModel model;
    private final Attribute attribute;

    AttributeHolder(ConfigurationModel model, Attribute attribute) {
        this.model = model;
        this.attribute = attribute;
    }

    @Override
    public ParameterCollection getParameters() {
        return model.getParameters(attribute);
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public String getName() {
        return attribute.getName();
    }

    @Override
    public Types getTypes() {
        return attribute.getTypes();
    }

    @Override
    public String toString() {
        return attribute.getName();
    }
}
