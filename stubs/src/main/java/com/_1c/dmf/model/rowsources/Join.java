// Stands in for the comparator's code: two row sources joined.
package com._1c.dmf.model.rowsources;

import com._1c.dmf.model.expressions.BooleanExpression;

import javax.annotation.Nullable;

public class Join extends RowSource {
    private final RowSource left;
    private final String kind;
    private final RowSource right;
    private final BooleanExpression on;

    Join(RowSource left, String kind, RowSource right, @Nullable BooleanExpression on) {
        this.left = left;
        this.kind = kind;
        this.right = right;
        this.on = on;
    }

    @Override
    public String render(Aliases aliases) {
        return left.render(aliases) + " " + kind + " " + right.render(aliases)
            + (on == null ? "" : " ON " + on.render(aliases));
    }

    @Override
    String body(Aliases aliases) {
        return render(aliases);
    }
}
