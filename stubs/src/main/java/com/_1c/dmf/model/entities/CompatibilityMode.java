// Stands in for the comparator's code: a configuration's compatibility mode, oldest first.
package com._1c.dmf.model.entities;

public enum CompatibilityMode {
    VERSION_8_3_2,
    VERSION_8_3_14,
    /** No compatibility mode: passes no check. */
    NONE;

    /** True when this mode is the given one or older. */
    public boolean checkCompatibility(CompatibilityMode mode) {
        return this != NONE && compareTo(mode) <= 0;
    }
}
