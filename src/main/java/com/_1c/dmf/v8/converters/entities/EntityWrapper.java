/*
 * Base for typed views of an entity, pairing a comparison context with the entity's parameter
 * holder. Subclasses read parameters and find attributes through pointers that always take this
 * same context, so a wrapper answers only for the context it was built with.
 */
package com._1c.dmf.v8.converters.entities;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.comparator.predicates.IEntityParameterHolder;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.rowsources.FromEntityReference;

/**
 * Reads an entity's parameters in a comparison context.
 */
public abstract class EntityWrapper {
    /**
     * Every parameter read by a subclass passes this context along with the holder.
     */
    protected final IComparisonContext context;
    protected final IEntityParameterHolder parameterHolder;

    protected EntityWrapper(IComparisonContext context, IEntityParameterHolder parameterHolder) {
        this.context = context;
        this.parameterHolder = parameterHolder;
    }

    public Entity entity() {
        return parameterHolder.getEntity();
    }

    public IEntityParameterHolder parameterHolder() {
        return parameterHolder;
    }

    /** A new reference, so that each use of the entity in a row source is a distinct instance. */
    public FromEntityReference createEntityReference() {
        return new FromEntityReference(entity());
    }
}
