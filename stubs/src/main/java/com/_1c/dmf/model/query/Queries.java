// Stands in for the comparator's code: builds queries.
package com._1c.dmf.model.query;

import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.query.Query.QueryColumn;
import com._1c.dmf.model.rowsources.RowSource;

import java.util.List;

public final class Queries {
    private Queries() {
    }

    public static QueryColumn column(String name, Expression expression) {
        return new QueryColumn(name, expression);
    }

    public static List<QueryColumn> columns(QueryColumn... columns) {
        return List.of(columns);
    }

    public static Query select(List<QueryColumn> columns, RowSource from) {
        return new Query(false, columns, from, null);
    }

    public static Query select(List<QueryColumn> columns, RowSource from, BooleanExpression where) {
        return new Query(false, columns, from, where);
    }

    public static Query selectDistinct(List<QueryColumn> columns, RowSource from) {
        return new Query(true, columns, from, null);
    }

    public static BooleanExpression where(BooleanExpression condition) {
        return condition;
    }
}
