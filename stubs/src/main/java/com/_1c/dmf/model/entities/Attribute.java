// Stands in for the comparator's code: a column of an entity.
package com._1c.dmf.model.entities;

public class Attribute {
    private final String name;
    private final Types types;

    public Attribute(String name, DataTypeKind... types) {
        this.name = name;
        this.types = new Types(types);
    }

    public String getName() {
        return name;
    }

    public Types getTypes() {
        return types;
    }

    @Override
    public String toString() {
        return name;
    }
}
