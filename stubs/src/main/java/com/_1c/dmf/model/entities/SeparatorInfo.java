// Stands in for the comparator's code: an attribute that separates an entity's data.
package com._1c.dmf.model.entities;

public class SeparatorInfo {
    private final Attribute attribute;

    public SeparatorInfo(Attribute attribute) {
        this.attribute = attribute;
    }

    public Attribute getAttribute() {
        return attribute;
    }
}
