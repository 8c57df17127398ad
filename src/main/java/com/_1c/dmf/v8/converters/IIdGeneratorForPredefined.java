/*
 * Declares the single hook that builds the row-id expression for a new predefined item, given its
 * entity and the predefined-id expression.
 */
package com._1c.dmf.v8.converters;

import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.Expression;

/**
 * Makes the expression of the id of a new predefined item's row. Whoever creates the converter hands it in.
 */
public interface IIdGeneratorForPredefined {
    Expression createIdExpression(Entity entity, Expression predefinedId);
}
