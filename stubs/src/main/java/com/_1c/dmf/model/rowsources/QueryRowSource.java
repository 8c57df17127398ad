// Stands in for the comparator's code: the rows of a query.
package com._1c.dmf.model.rowsources;

import com._1c.dmf.model.query.Query;
import com._1c.dmf.model.query.Query.QueryColumn;

import java.util.List;
import java.util.stream.Collectors;

public class QueryRowSource extends RowSourceWithColumns {
    private final Query query;

    QueryRowSource(Query query) {
        this.query = query;
    }

    @Override
    public List<String> getColumns() {
        return query.getColumns().stream().map(QueryColumn::getName).collect(Collectors.toList());
    }

    @Override
    String body(Aliases aliases) {
        return "(" + query.render(aliases) + ")";
    }
}
