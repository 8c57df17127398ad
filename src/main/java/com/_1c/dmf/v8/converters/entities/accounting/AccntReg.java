/*
 * Wraps an entity that has the ACCNT_REG parameter and reads accounting-register structure from
 * it: its period, recorder and line-number attributes, its account and dimension items, whether an
 * extended-dimension hash item exists, and a compatibility flag. The chart of accounts and the
 * extended-dimension table are found in the owning entities model and wrapped in their own types.
 * Dimension is an inner class, so its getters use this register's context. Account is a static
 * value pairing an item's attribute with its Correspondence, which may be null.
 */
package com._1c.dmf.v8.converters.entities.accounting;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.comparator.predicates.IAttributeParameterHolder;
import com._1c.dmf.comparator.predicates.IEntitiesModelParameterHolder;
import com._1c.dmf.comparator.predicates.IEntityParameterHolder;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.v8.converters.attributes.Constants;
import com._1c.dmf.v8.converters.entities.MdObject;
import com._1c.dmf.v8.converters.parameters.Parameters;
import com._1c.dmf.v8.converters.parameters.typedfield.DbFieldDomain;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * accounting register
 */
public class AccntReg extends MdObject {
    public static AccntReg accntReg(IComparisonContext context, IEntityParameterHolder entity) {
        return new AccntReg(context, entity);
    }

    private AccntReg(IComparisonContext context, IEntityParameterHolder entity) {
        super(context, entity);
        // An entity without ACCNT_REG is rejected here with IllegalArgumentException, so every
        // getter below can assume a register entity.
        checkArgument(Parameters.ACCNT_REG.isPresent(context, entity),
            "entity \"%s\" must have ACCNT_REG (%s) parameter", entity, Parameters.ACCNT_REG);
    }

    public Attribute period() {
        // period, recorder and lineNo each return the attribute of the item that find yields for
        // their parameter, without checking first that the item is present.
        return parameterHolder.find(context, Parameters.PERIOD).getAttribute();
    }

    public Attribute recorder() {
        return parameterHolder.find(context, Parameters.RECORDER).getAttribute();
    }

    public Attribute lineNo() {
        return parameterHolder.find(context, Parameters.LINE_NO).getAttribute();
    }

    public List<Account> accounts() {
        // Keeps only the items with ACCOUNT, in the order getItems yields them.
        // AccntRegExtDimensions.account treats the first one as its fallback, so this order
        // matters. Correspondence.getCorrespondence may give null, and Account.hasCorrespondence
        // reports that case.
        return parameterHolder.getItems()
            .filter(item -> Parameters.ACCOUNT.isPresent(context, item))
            .map(item -> new Account(Correspondence.getCorrespondence(context, item), item.getAttribute()))
            .collect(Collectors.toList());
    }

    public boolean hasExtDimensionHash() {
        return parameterHolder.getItems().anyMatch(item -> Parameters.ACCNT_REG_EXT_DIMS_HASH.isPresent(context, item));
    }

    public boolean hasChartOfAccounts() {
        // The chart counts as absent when ACCNT_REG_CHART_OF_ACCOUNTS holds Constants.UUID_NULL.
        // chartOfAccounts() looks up this same id.
        return !Constants.UUID_NULL.equals(Parameters.ACCNT_REG_CHART_OF_ACCOUNTS.value(context, parameterHolder));
    }

    public ChartOfAccounts chartOfAccounts() {
        // The owner is cast to IEntitiesModelParameterHolder, so a register whose owner is not an
        // entities model throws ClassCastException here. The chart is the entity whose
        // MD_OBJECT_ID equals this register's chart id.
        return ChartOfAccounts.chartOfAccounts(
            context,
            ((IEntitiesModelParameterHolder) parameterHolder.getOwner()).find(
                context, Parameters.MD_OBJECT_ID,
                Parameters.ACCNT_REG_CHART_OF_ACCOUNTS.value(context, parameterHolder)
            )
        );
    }

    public AccntRegExtDimensions extDimensions() {
        // The table is the entity whose ACCNT_REG_EXTENSION_DIMENSION value equals this register's
        // own mdObjectId. This is the reverse of the lookup in AccntRegExtDimensions.accntReg().
        return AccntRegExtDimensions.accntRegExtDimensions(
            context,
            ((IEntitiesModelParameterHolder) parameterHolder.getOwner()).find(
                context, Parameters.ACCNT_REG_EXTENSION_DIMENSION,
                mdObjectId()
            )
        );
    }

    public List<Dimension> dimensions() {
        // Each item with ACCNT_REG_DIMENSION becomes a Dimension that reads its parameters from
        // that item.
        return parameterHolder.getItems()
            .filter(item -> Parameters.ACCNT_REG_DIMENSION.isPresent(context, item))
            .map(Dimension::new)
            .collect(Collectors.toList());
    }

    /**
     * @return true unless the model's compatibility mode passes the {@code VERSION_8_3_14} check.
     */
    public boolean useExtDimValuesInActions() {
        return !entity().getModel().getCompatibilityMode().checkCompatibility(CompatibilityMode.VERSION_8_3_14);
    }

    public class Dimension {
        private IAttributeParameterHolder dimensionHolder;

        Dimension(IAttributeParameterHolder dimensionHolder) {
            this.dimensionHolder = dimensionHolder;
        }

        public UUID mdObjectId() {
            return Parameters.MD_OBJECT_ID.value(context, dimensionHolder);
        }

        @Nullable
        public Correspondence correspondence() {
            return Correspondence.getCorrespondence(context, dimensionHolder);
        }

        public DbFieldDomain dbFieldDomain() {
            return Parameters.DB_FIELD_DOMAIN.value(context, dimensionHolder);
        }

        public UUID accountingFlagId() {
            return Parameters.ACCOUNTING_FLAG.value(context, dimensionHolder);
        }
    }

    public static class Account {
        private final Correspondence correspondence;
        private final Attribute attribute;

        private Account(@Nullable Correspondence correspondence, Attribute attribute) {
            checkNotNull(attribute, "attribute must not be null");
            this.correspondence = correspondence;
            this.attribute = attribute;
        }

        public boolean hasCorrespondence() {
            return correspondence != null;
        }

        @Nullable
        public Correspondence correspondence() {
            return correspondence;
        }

        public Attribute attribute() {
            return attribute;
        }
    }
}
