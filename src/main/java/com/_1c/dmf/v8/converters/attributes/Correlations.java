/*
 * Builds predicates and parameter pointers over a new attribute that read from the matching column
 * of the context's row source instead of from the attribute itself. Every overload goes through
 * the nullable fromSource lookup, which picks the first column whose MD_OBJECT_ID equals the
 * attribute's. A missing column makes a pointer not present and a predicate false, so callers can
 * combine these with other checks without a null test of their own.
 */
package com._1c.dmf.v8.converters.attributes;

import com._1c.dmf.comparator.IAttributeComparisonContext;
import com._1c.dmf.comparator.predicates.IColumnParameterHolder;
import com._1c.dmf.comparator.predicates.INewAttributeParameterHolder;
import com._1c.dmf.comparator.predicates.IParameterPointer;
import com._1c.dmf.comparator.predicates.IPredicate;
import com._1c.dmf.v8.converters.parameters.Parameters;

import javax.annotation.Nullable;

/**
 * The correspondence of a new attribute and the source column it is filled from: the column of the
 * entity's row source with the same MD_OBJECT_ID.
 */
public class Correlations {
    /**
     * Only tests that a source column exists; none of the column's other parameters are looked at.
     */
    public static IPredicate<INewAttributeParameterHolder, IAttributeComparisonContext> presentInSource() {
        return (context, attr) -> fromSource(context, attr) != null;
    }

    /**
     * Points a parameter pointer at the source column. isPresent is false when there is no source column.
     */
    public static <V> IParameterPointer<INewAttributeParameterHolder, IAttributeComparisonContext, V> fromSource(
        IParameterPointer<? super IColumnParameterHolder, ? super IAttributeComparisonContext, V> pointer
    ) {
        // Both methods repeat the column scan on each call, so nothing is cached between isPresent
        // and value.
        return new IParameterPointer<>() {
            @Override
            public boolean isPresent(IAttributeComparisonContext context, INewAttributeParameterHolder attr) {
                IColumnParameterHolder column = fromSource(context, attr);
                return column != null && pointer.isPresent(context, column);
            }

            @Override
            public V value(IAttributeComparisonContext context, INewAttributeParameterHolder attr) {
                return pointer.value(context, fromSource(context, attr));
            }
        };
    }

    /**
     * @return true if there is a source column and the predicate returns true for it.
     */
    public static IPredicate<INewAttributeParameterHolder, IAttributeComparisonContext> fromSource(
        IPredicate<? super IColumnParameterHolder, ? super IAttributeComparisonContext> predicate
    ) {
        // The column check comes first, so the wrapped predicate is never given a null column.
        return (context, attr) -> {
            IColumnParameterHolder column = fromSource(context, attr);
            return column != null && predicate.match(context, column);
        };
    }

    @Nullable
    public static IColumnParameterHolder fromSource(IAttributeComparisonContext context, INewAttributeParameterHolder attr) {
        // A linear scan per call that skips columns lacking MD_OBJECT_ID; if two columns share the
        // attribute's id, the first in list order wins.
        return context.getRowSource().getColumns().stream()
            .filter(column -> Parameters.MD_OBJECT_ID.isPresent(context, column)
                && Parameters.MD_OBJECT_ID.value(context, column).equals(Parameters.MD_OBJECT_ID.value(context, attr)))
            .findFirst().orElse(null);
    }
}
