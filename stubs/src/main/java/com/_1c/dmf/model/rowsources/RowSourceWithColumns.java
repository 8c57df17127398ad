// Stands in for the comparator's code: a row source whose columns are known by name.
package com._1c.dmf.model.rowsources;

import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.query.Queries;
import com._1c.dmf.model.query.Query.QueryColumn;

import java.util.List;
import java.util.stream.Collectors;

public abstract class RowSourceWithColumns extends RowSource {
    public abstract List<String> getColumns();

    /** Query columns that read each column of this source under its own name. */
    public List<QueryColumn> columnsToQuery() {
        return getColumns().stream()
            .map(name -> Queries.column(name, Expressions.column(this, name)))
            .collect(Collectors.toList());
    }
}
