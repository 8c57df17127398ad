// Stands in for the comparator's code: where rows are read from, rendered as SQL-like text.
package com._1c.dmf.model.rowsources;

public abstract class RowSource {
    /** The text, with this source named by its alias. */
    public String render(Aliases aliases) {
        return body(aliases) + " AS " + aliases.of(this);
    }

    abstract String body(Aliases aliases);

    String aliasBase() {
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return render(new Aliases());
    }
}
