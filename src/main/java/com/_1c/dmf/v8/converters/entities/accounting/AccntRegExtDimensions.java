/*
 * Wraps an accounting register's extended-dimension table, an entity whose
 * ACCNT_REG_EXTENSION_DIMENSION value is the register's MD_OBJECT_ID. It exposes the table's
 * period, recorder, line-number, correspond, kind and value attributes. It finds its register
 * again through the owning entities model, and through the register it reaches the chart's
 * extended dimensions. account builds an expression that picks, for each table row, the register's
 * account column that matches the row's correspond value.
 */
package com._1c.dmf.v8.converters.entities.accounting;

import static com.google.common.base.Preconditions.checkArgument;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.comparator.predicates.IEntitiesModelParameterHolder;
import com._1c.dmf.comparator.predicates.IEntityParameterHolder;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.v8.converters.entities.EntityWrapper;
import com._1c.dmf.v8.converters.parameters.Parameters;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.UUID;

/**
 * extended dimension table of accounting register
 */
public class AccntRegExtDimensions extends EntityWrapper {
    public static AccntRegExtDimensions accntRegExtDimensions(IComparisonContext context,
                                                              IEntityParameterHolder entity) {
        return new AccntRegExtDimensions(context, entity);
    }

    private AccntRegExtDimensions(IComparisonContext context, IEntityParameterHolder entity) {
        super(context, entity);
        // Any entity without ACCNT_REG_EXTENSION_DIMENSION is rejected with
        // IllegalArgumentException.
        checkArgument(Parameters.ACCNT_REG_EXTENSION_DIMENSION.isPresent(context, entity),
            "entity \"%s\" must have ACCNT_REG_EXTENSION_DIMENSION (%s) parameter",
            entity, Parameters.ACCNT_REG_EXTENSION_DIMENSION);
    }

    public UUID accntRegId() {
        return Parameters.ACCNT_REG_EXTENSION_DIMENSION.value(context, parameterHolder);
    }

    public AccntReg accntReg() {
        // The lookup runs on every call. The owner cast throws ClassCastException if the owner is
        // not an entities model, and AccntReg's own check rejects a found entity that lacks
        // ACCNT_REG.
        return AccntReg.accntReg(
            context,
            ((IEntitiesModelParameterHolder) parameterHolder.getOwner()).find(context, Parameters.MD_OBJECT_ID,
                accntRegId())
        );
    }

    public ChartOfAccountExtDimensions chartExtDims() {
        // Goes from the register to its chart of accounts to the chart's extended dimensions,
        // doing a model lookup in each of the first two steps.
        return accntReg().chartOfAccounts().extDimensions();
    }

    public Attribute period() {
        return parameterHolder.find(context, Parameters.PERIOD).getAttribute();
    }

    public Attribute recorder() {
        return parameterHolder.find(context, Parameters.RECORDER).getAttribute();
    }

    public Attribute lineNo() {
        return parameterHolder.find(context, Parameters.LINE_NO).getAttribute();
    }

    public Attribute correspond() {
        return parameterHolder.find(context, Parameters.CORRESPOND).getAttribute();
    }

    public Attribute dimKind() {
        return parameterHolder.find(context, Parameters.ACCNT_REG_EXTENSION_DIMENSION_KIND).getAttribute();
    }

    public Attribute value() {
        return parameterHolder.find(context, Parameters.ACCNT_REG_EXTENSION_DIMENSION_VALUE).getAttribute();
    }

    public Expression account(FromEntityReference extDimsRef, FromEntityReference joinedRegRef) {
        // Both references are checked before any expression is built. extDimsRef must point at
        // this table and joinedRegRef at its register, or IllegalArgumentException is thrown.
        checkArgument(extDimsRef.getEntity().equals(entity()),
            "extDimsRef \"%s\" must refer to entity \"%s\"", extDimsRef.getEntity(), entity());

        checkArgument(joinedRegRef.getEntity().equals(accntReg().entity()),
            "joinedRegRef \"%s\" must refer to entity \"%s\"", joinedRegRef.getEntity(), accntReg().entity());

        // get(0) below throws IndexOutOfBoundsException if the register has no ACCOUNT items.
        List<AccntReg.Account> accounts = accntReg().accounts();

        Expression result = Expressions.attribute(joinedRegRef, accounts.get(0).attribute());
        // The first account is the fallback. Each later account wraps the result so far as "if
        // correspond = its constant then its column else result". For accounts A, B, C this gives
        // if(correspond = C, C, if(correspond = B, B, A)), so later accounts are tested first.
        // Every account after the first must have a non-null correspondence, since getConstValue
        // is called on it.
        for (AccntReg.Account account : Iterables.skip(accounts, 1)) {
            result = Expressions.if_(
                Expressions.eq(
                    Expressions.attribute(extDimsRef, correspond()),
                    account.correspondence().getConstValue()
                ),
                Expressions.then(
                    Expressions.attribute(
                        joinedRegRef,
                        account.attribute()
                    )
                ),
                Expressions.else_(
                    result
                )
            );
        }
        return result;
    }
}
