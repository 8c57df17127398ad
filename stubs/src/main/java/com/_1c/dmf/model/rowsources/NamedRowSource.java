// Stands in for the comparator's code: a row source given a name, so that it can be read again.
package com._1c.dmf.model.rowsources;

import java.util.List;

public class NamedRowSource extends RowSourceWithColumns {
    private final String name;
    private final RowSourceWithColumns source;

    NamedRowSource(String name, RowSourceWithColumns source) {
        this.name = name;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    @Override
    public List<String> getColumns() {
        return source.getColumns();
    }

    @Override
    String aliasBase() {
        return name;
    }

    @Override
    String body(Aliases aliases) {
        return source.body(aliases);
    }
}
