/*
 * Names the two sides of an accounting entry, each tied to the parameter that marks an attribute
 * as that side and to the integer stored for it in the CORRESPOND column. getCorrespondence finds
 * an attribute's side by testing the markers in declaration order.
 */
package com._1c.dmf.v8.converters.entities.accounting;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.comparator.predicates.IAttributeParameterHolder;
import com._1c.dmf.comparator.predicates.NamedParameterPointer;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.v8.converters.parameters.Parameters;

import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * The debit or credit side of an account or a dimension of an accounting register.
 */
public enum Correspondence {
    DEBIT(Parameters.DEBIT, 0),
    CREDIT(Parameters.CREDIT, 1);

    private final NamedParameterPointer<?> marker;
    private final int constValue;

    Correspondence(NamedParameterPointer<?> marker, int constValue) {
        this.marker = marker;
        this.constValue = constValue;
    }

    /**
     * @return the side that the attribute's parameters mark, or {@code null} if none.
     */
    @Nullable
    public static Correspondence getCorrespondence(IComparisonContext context, IAttributeParameterHolder attribute) {
        // values() follows declaration order, so an attribute marked both DEBIT and CREDIT is
        // reported as DEBIT.
        return Arrays.stream(values()).filter(side -> side.marker.isPresent(context, attribute)).findFirst().orElse(null);
    }

    /**
     * @return the value of this side in the CORRESPOND column of the register's extra-dimension table.
     */
    public Expression getConstValue() {
        // A new literal each call: 0 for DEBIT, 1 for CREDIT.
        return Expressions.integerValue(constValue);
    }

    public NamedParameterPointer<?> getMarker() {
        return marker;
    }
}
