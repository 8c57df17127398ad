// Stands in for the comparator's code: an attribute read through an entity reference.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.rowsources.EntityReference;

public class AttributeExpression extends Expression {
    private final EntityReference entityReference;
    private final Attribute attribute;

    AttributeExpression(EntityReference entityReference, Attribute attribute) {
        super("%s.%s", entityReference, attribute.getName());
        this.entityReference = entityReference;
        this.attribute = attribute;
    }

    public EntityReference getEntityReference() {
        return entityReference;
    }

    public Attribute getAttribute() {
        return attribute;
    }
}
