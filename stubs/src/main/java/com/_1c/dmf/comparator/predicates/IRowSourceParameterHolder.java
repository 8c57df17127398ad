// Stands in for the comparator's code: a row source with its columns' parameters.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.model.rowsources.RowSource;

import java.util.List;

public interface IRowSourceParameterHolder {
    RowSource getRowSource();

    List<IColumnParameterHolder> getColumns();
}
