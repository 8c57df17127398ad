// Stands in for the comparator's code: how an entity of the new model is filled: a row source and an expression per attribute.
package com._1c.dmf.model.changes;

import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.RowSource;

import java.util.HashMap;
import java.util.Map;

public class Migration {
    private final Entity entity;
    private final RowSource rowSource;
    private final Map<Attribute, Expression> attributeExpressions;

    public Migration(Entity entity, RowSource rowSource, Map<Attribute, Expression> attributeExpressions) {
        this.entity = entity;
        this.rowSource = rowSource;
        this.attributeExpressions = attributeExpressions;
    }

    /** Fills the entity from the source entity, each attribute from the source's attribute of the same name. */
    public static Migration copy(Entity entity, Entity source) {
        FromEntityReference reference = new FromEntityReference(source);
        Map<Attribute, Expression> expressions = new HashMap<>();
        entity.getAttributes().forEach(attribute -> source.getAttributes().stream()
            .filter(sourceAttribute -> sourceAttribute.getName().equals(attribute.getName()))
            .findFirst()
            .ifPresent(sourceAttribute -> expressions.put(attribute, Expressions.attribute(reference, sourceAttribute))));
        return new Migration(entity, reference, expressions);
    }

    public Entity getEntity() {
        return entity;
    }

    public RowSource getRowSource() {
        return rowSource;
    }

    public Expression getAttributeExpression(Attribute attribute) {
        return attributeExpressions.get(attribute);
    }
}
