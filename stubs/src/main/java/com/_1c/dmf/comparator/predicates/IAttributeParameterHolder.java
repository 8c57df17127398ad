// Stands in for the comparator's code: an attribute with its parameters.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.model.entities.Attribute;

public interface IAttributeParameterHolder extends IParameterHolder {
    Attribute getAttribute();

    String getName();
}
