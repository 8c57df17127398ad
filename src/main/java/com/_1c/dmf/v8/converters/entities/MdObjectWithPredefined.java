/*
 * View of a metadata object with predefined items, reading its PREDEFINED_DATA parameter and the
 * attribute marked PREDEFINED_ID. Instances come only from the static factory, since the
 * constructor is private.
 */
package com._1c.dmf.v8.converters.entities;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.comparator.predicates.IEntityParameterHolder;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.v8.converters.parameters.Parameters;
import com._1c.dmf.v8.converters.parameters.predefineddata.PredefinedData;

import java.util.Set;
import java.util.UUID;

/**
 * metadata object with predefined data
 */
public class MdObjectWithPredefined extends MdObject {
    public static MdObjectWithPredefined mdObjectWithPredefined(IComparisonContext context, IEntityParameterHolder entity) {
        return new MdObjectWithPredefined(context, entity);
    }

    private MdObjectWithPredefined(IComparisonContext context, IEntityParameterHolder entity) {
        super(context, entity);
    }

    public PredefinedData predefinedData() {
        return Parameters.PREDEFINED_DATA.value(context, parameterHolder);
    }

    public Attribute predefinedId() {
        return parameterHolder.find(context, Parameters.PREDEFINED_ID).getAttribute();
    }

    /**
     * Each call reads the parameter again and returns the key view of its map, so the set follows
     * that PredefinedData rather than a snapshot.
     */
    public Set<UUID> predefinedIds() {
        return predefinedData().getPredefinedIds();
    }
}
