/*
 * Wraps a map from each predefined id to its parent's id; the ids are the map's keys.
 */
package com._1c.dmf.v8.converters.parameters.predefineddata;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The predefined items of a metadata object: each predefined id with its parent's predefined id,
 * UUID_NULL for a top-level item.
 */
public class PredefinedData {
    private final Map<UUID, UUID> parents;

    public PredefinedData(Map<UUID, UUID> parents) {
        this.parents = parents;
    }

    public Set<UUID> getPredefinedIds() {
        // The key view is backed by the map, not a copy.
        return parents.keySet();
    }

    public UUID getPredefinedParent(UUID predefinedId) {
        // An id absent from the map gives null.
        return parents.get(predefinedId);
    }
}
