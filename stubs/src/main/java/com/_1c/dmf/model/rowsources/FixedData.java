// Stands in for the comparator's code: rows of values given in the migration itself.
package com._1c.dmf.model.rowsources;

import com._1c.dmf.model.expressions.Expression;

import java.util.List;
import java.util.stream.Collectors;

public class FixedData extends RowSourceWithColumns {
    private final List<String> columns;
    private final List<List<Expression>> rows;

    public FixedData(List<String> columns, List<List<Expression>> rows) {
        this.columns = List.copyOf(columns);
        this.rows = List.copyOf(rows);
    }

    @Override
    public List<String> getColumns() {
        return columns;
    }

    @Override
    public String render(Aliases aliases) {
        return super.render(aliases) + "(" + String.join(", ", columns) + ")";
    }

    @Override
    String body(Aliases aliases) {
        return rows.stream()
            .map(row -> row.stream().map(value -> value.render(aliases)).collect(Collectors.joining(", ", "(", ")")))
            .collect(Collectors.joining(", ", "(VALUES ", ")"));
    }
}
