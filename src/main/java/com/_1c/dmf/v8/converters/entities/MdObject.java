/*
 * Adds the two lookups every metadata object has: its MD_OBJECT_ID value and the attribute marked
 * ID.
 */
package com._1c.dmf.v8.converters.entities;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.comparator.predicates.IEntityParameterHolder;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.v8.converters.parameters.Parameters;

import java.util.UUID;

/**
 * metadata object
 */
public abstract class MdObject extends EntityWrapper {
    protected MdObject(IComparisonContext context, IEntityParameterHolder parameterHolder) {
        super(context, parameterHolder);
    }

    /**
     * Read without a presence check; the holder's MD_OBJECT_ID parameter is used as is.
     */
    public UUID mdObjectId() {
        return Parameters.MD_OBJECT_ID.value(context, parameterHolder);
    }

    /** The object's id (reference) attribute. */
    public Attribute id() {
        // The attribute comes from whichever item of the holder carries the ID parameter.
        return parameterHolder.find(context, Parameters.ID).getAttribute();
    }
}
