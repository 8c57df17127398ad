// Stands in for the comparator's code: a query over a row source, rendered as SQL-like text.
package com._1c.dmf.model.query;

import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.Aliases;
import com._1c.dmf.model.rowsources.RowSource;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class Query {
    private final boolean distinct;
    private final List<QueryColumn> columns;
    private final RowSource from;
    private final BooleanExpression where;

    Query(boolean distinct, List<QueryColumn> columns, RowSource from, @Nullable BooleanExpression where) {
        this.distinct = distinct;
        this.columns = List.copyOf(columns);
        this.from = from;
        this.where = where;
    }

    public List<QueryColumn> getColumns() {
        return columns;
    }

    public String render(Aliases aliases) {
        return "SELECT " + (distinct ? "DISTINCT " : "")
            + columns.stream().map(column -> column.getExpression().render(aliases) + " AS " + column.getName())
                .collect(Collectors.joining(", "))
            + " FROM " + from.render(aliases) + (where == null ? "" : " WHERE " + where.render(aliases));
    }

    @Override
    public String toString() {
        return render(new Aliases());
    }

    public static class QueryColumn {
        private final String name;
        private final Expression expression;

        QueryColumn(String name, Expression expression) {
            this.name = name;
            this.expression = expression;
        }

        public String getName() {
            return name;
        }

        public Expression getExpression() {
            return expression;
        }
    }
}
