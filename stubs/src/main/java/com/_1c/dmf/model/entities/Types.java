// Stands in for the comparator's code: the types that an attribute's value may have.
package com._1c.dmf.model.entities;

import java.util.List;

import javax.annotation.Nullable;

public class Types {
    private final List<DataTypeKind> kinds;

    public Types(DataTypeKind... kinds) {
        this.kinds = List.of(kinds);
    }

    @Nullable
    public DataTypeKind getType(DataTypeKind kind) {
        return kinds.contains(kind) ? kind : null;
    }

    public int size() {
        return kinds.size();
    }
}
