// Stands in for the comparator's code: an expression with a boolean value.
package com._1c.dmf.model.expressions;

public class BooleanExpression extends Expression {
    BooleanExpression(String format, Object... arguments) {
        super(format, arguments);
    }
}
