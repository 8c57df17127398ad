// Stands in for the comparator's code: the order in which attribute converters are tried.
package com._1c.dmf.comparator;

public enum ConverterPriority {
    SECONDARY
}
