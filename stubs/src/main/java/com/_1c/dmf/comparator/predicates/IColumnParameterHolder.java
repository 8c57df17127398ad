// Stands in for the comparator's code: a column of a row source, with its parameters and types.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.model.expressions.Expression;

public interface IColumnParameterHolder extends IParameterHolder, IExpressionAssingable {
    String getName();

    /** The expression that reads the column. */
    Expression getExpression();
}
