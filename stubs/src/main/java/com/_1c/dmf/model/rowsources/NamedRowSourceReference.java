// Stands in for the comparator's code: a second reading of a named row source.
package com._1c.dmf.model.rowsources;

public class NamedRowSourceReference extends RowSource {
    private final NamedRowSource target;

    NamedRowSourceReference(NamedRowSource target) {
        this.target = target;
    }

    @Override
    String aliasBase() {
        return target.getName();
    }

    @Override
    String body(Aliases aliases) {
        return target.getName();
    }
}
