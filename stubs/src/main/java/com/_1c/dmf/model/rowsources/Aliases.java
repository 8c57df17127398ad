// Stands in for the comparator's code: one distinct alias per row source instance in a rendered text.
package com._1c.dmf.model.rowsources;

import java.util.IdentityHashMap;
import java.util.Map;

public final class Aliases {
    private final Map<RowSource, String> aliases = new IdentityHashMap<>();

    public String of(RowSource rowSource) {
        return aliases.computeIfAbsent(rowSource, source -> source.aliasBase() + (aliases.size() + 1));
    }
}
