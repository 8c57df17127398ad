// Stands in for the comparator's code: builds row sources.
package com._1c.dmf.model.rowsources;

import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.query.Query;

public final class RowSources {
    private RowSources() {
    }

    public static RowSource leftJoin(RowSource left, RowSource right, BooleanExpression on) {
        return new Join(left, "LEFT JOIN", right, on);
    }

    public static BooleanExpression on(BooleanExpression condition) {
        return condition;
    }

    /** Every row of the first with every row of the second. */
    public static RowSource from(RowSource first, RowSource second) {
        return new Join(first, "CROSS JOIN", second, null);
    }

    public static QueryRowSource fromQuery(Query query) {
        return new QueryRowSource(query);
    }

    public static NamedRowSource namedRowSource(String name, RowSourceWithColumns source) {
        return new NamedRowSource(name, source);
    }

    public static NamedRowSourceReference namedRowSourceReference(NamedRowSource target) {
        return new NamedRowSourceReference(target);
    }
}
