// Stands in for the comparator's code: the kinds of stored values.
package com._1c.dmf.model.entities;

public enum DataTypeKind {
    BINARY,
    STRING
}
