// Stands in for the comparator's code: the expressions that converters are built of.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.rowsources.EntityReference;
import com._1c.dmf.model.rowsources.RowSource;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

public final class Expressions {
    private Expressions() {
    }

    public static AttributeExpression attribute(EntityReference entityReference, Attribute attribute) {
        return new AttributeExpression(entityReference, attribute);
    }

    public static Expression column(RowSource rowSource, String name) {
        return new Expression("%s.%s", rowSource, name);
    }

    public static BooleanExpression eq(Expression left, Expression right) {
        return new BooleanExpression("(%s = %s)", left, right);
    }

    public static BooleanExpression lt(Expression left, Expression right) {
        return new BooleanExpression("(%s < %s)", left, right);
    }

    public static BooleanExpression and(BooleanExpression left, BooleanExpression right) {
        return new BooleanExpression("(%s AND %s)", left, right);
    }

    public static BooleanExpression or(BooleanExpression left, BooleanExpression right) {
        return new BooleanExpression("(%s OR %s)", left, right);
    }

    public static BooleanExpression not(BooleanExpression expression) {
        return new BooleanExpression("NOT %s", expression);
    }

    public static BooleanExpression isNull(Expression expression) {
        return new BooleanExpression("%s IS NULL", expression);
    }

    public static BooleanExpression isTrue(Expression expression) {
        return new BooleanExpression("%s IS TRUE", expression);
    }

    public static BooleanExpression in(Expression expression, List<Expression> values) {
        return new BooleanExpression("%s IN (" + String.join(", ", Collections.nCopies(values.size(), "%s")) + ")",
            Stream.concat(Stream.of(expression), values.stream()).toArray());
    }

    public static Expression if_(BooleanExpression condition, Expression then, Expression otherwise) {
        return new Expression("CASE WHEN %s THEN %s ELSE %s END", condition, then, otherwise);
    }

    public static Expression then(Expression expression) {
        return expression;
    }

    public static Expression else_(Expression expression) {
        return expression;
    }

    public static Expression plus(Expression left, Expression right) {
        return new Expression("(%s + %s)", left, right);
    }

    public static Expression integerValue(int value) {
        return new Expression("%s", value);
    }

    public static Expression numericValue(BigDecimal value) {
        return new Expression("%s", value);
    }

    public static Expression boolValue(boolean value) {
        return new Expression("%S", value);
    }

    public static Expression uuidValue(UUID value) {
        return new Expression("'%s'", value);
    }

    /** The empty reference to the entity. */
    public static Expression nullRef(String entityName) {
        return new Expression("NULLREF(%s)", entityName);
    }

    /** The reference to the owning object of a table row. */
    public static Expression parentRef(EntityReference entityReference) {
        return new Expression("%s.ParentRef", entityReference);
    }

    /** A row id turned into a reference. */
    public static Expression refSelfToRefOne(Expression expression) {
        return new Expression("REF(%s)", expression);
    }

    public static Expression function(DataTypeKind type, boolean nullable, IFunction function, Expression argument) {
        String name = function.getClass().isSynthetic() ? "function" : function.getClass().getSimpleName();
        return new Expression("CAST(%s(%s) AS %s%s)", name, argument, type, nullable ? " NULL" : "");
    }
}
