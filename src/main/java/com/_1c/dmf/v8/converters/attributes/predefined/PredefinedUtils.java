/*
 * Turns predefined ids into UUID literal expressions and names the row source that maps an
 * object's new predefined ids.
 */
package com._1c.dmf.v8.converters.attributes.predefined;

import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.v8.converters.entities.MdObjectWithPredefined;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public final class PredefinedUtils {
    private PredefinedUtils() {
    }

    public static Expression predefinedIdValue(UUID predefinedId) {
        return Expressions.uuidValue(predefinedId);
    }

    /**
     * Keeps the collection's iteration order and returns an empty list for an empty collection.
     */
    public static List<Expression> predefinedIdValues(Collection<UUID> predefinedIds) {
        return predefinedIds.stream().map(PredefinedUtils::predefinedIdValue).collect(Collectors.toList());
    }

    /**
     * The entity name is appended to a fixed prefix, e.g. entity Currencies gives
     * NewPredefinedIdMap_Currencies, so the name is unique per object only as long as entity names
     * are.
     */
    public static String newPredefinedIdMapRowSourceName(MdObjectWithPredefined mdObject) {
        return "NewPredefinedIdMap_" + mdObject.entity().getName();
    }
}
