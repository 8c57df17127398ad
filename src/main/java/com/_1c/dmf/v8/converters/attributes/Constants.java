/*
 * Holds the shared UUID_NULL constant; the private constructor keeps the class from being
 * instantiated.
 */
package com._1c.dmf.v8.converters.attributes;

import java.util.UUID;

public final class Constants {
    public static final UUID UUID_NULL = new UUID(0, 0);

    private Constants() {
    }
}
