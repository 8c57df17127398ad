/*
 * View of a chart of accounts' extra-dimension-kinds table, exposing the attribute marked
 * VT_TABLE_LINE_NO and the one marked EXT_DIMENSION_KIND. ChartOfAccounts.extDimensions creates it
 * after locating the table entity by the chart's MD_OBJECT_ID.
 */
package com._1c.dmf.v8.converters.entities.accounting;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.comparator.predicates.IEntityParameterHolder;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.v8.converters.entities.EntityWrapper;
import com._1c.dmf.v8.converters.parameters.Parameters;

/**
 * extra-dimension-kinds table of chart of accounts, a child of the chart
 */
public class ChartOfAccountExtDimensions extends EntityWrapper {
    public static ChartOfAccountExtDimensions chartOfAccountExtDimensions(IComparisonContext context,
                                                                          IEntityParameterHolder entity) {
        return new ChartOfAccountExtDimensions(context, entity);
    }

    private ChartOfAccountExtDimensions(IComparisonContext context, IEntityParameterHolder entity) {
        super(context, entity);
    }

    public Attribute lineNo() {
        return parameterHolder.find(context, Parameters.VT_TABLE_LINE_NO).getAttribute();
    }

    public Attribute dimKind() {
        return parameterHolder.find(context, Parameters.EXT_DIMENSION_KIND).getAttribute();
    }
}
