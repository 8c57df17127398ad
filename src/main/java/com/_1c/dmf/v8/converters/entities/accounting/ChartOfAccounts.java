/*
 * View of a chart of accounts: its maximum extra-dimension count, its accounting flags and its
 * extra-dimension-kinds table. Flags are the chart's items that carry an ACCOUNTING_FLAG id, each
 * paired with its attribute. The table is a separate entity, found in the owning model by the
 * chart's MD_OBJECT_ID rather than among the chart's own items.
 */
package com._1c.dmf.v8.converters.entities.accounting;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.comparator.predicates.IEntitiesModelParameterHolder;
import com._1c.dmf.comparator.predicates.IEntityParameterHolder;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.v8.converters.entities.MdObject;
import com._1c.dmf.v8.converters.parameters.Parameters;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * chart of accounts
 */
public class ChartOfAccounts extends MdObject {
    public static ChartOfAccounts chartOfAccounts(IComparisonContext context, IEntityParameterHolder entity) {
        return new ChartOfAccounts(context, entity);
    }

    private ChartOfAccounts(IComparisonContext context, IEntityParameterHolder entity) {
        super(context, entity);
    }

    public int maxExtDimensions() {
        return Parameters.CHART_OF_ACCOUNTS_MAX_EXT_DIMENSIONS.value(context, parameterHolder);
    }

    public List<AccountingFlag> accountingFlags() {
        // Items keep the holder's order; items without the flag parameter are skipped, so a chart
        // with no flags gives an empty list.
        return parameterHolder.getItems()
            .filter(item -> Parameters.ACCOUNTING_FLAG.isPresent(context, item))
            .map(item -> new AccountingFlag(Parameters.ACCOUNTING_FLAG.value(context, item), item.getAttribute()))
            .collect(Collectors.toList());
    }

    /**
     * The owner is cast to the model-level holder so the search runs over all entities of the
     * model, not just over this chart's items.
     */
    public ChartOfAccountExtDimensions extDimensions() {
        // The extra-dimension-kinds table is the entity whose CHART_OF_ACCOUNTS_EXT_DIMENSIONS value
        // equals this chart's MD_OBJECT_ID.
        return ChartOfAccountExtDimensions.chartOfAccountExtDimensions(
            context,
            ((IEntitiesModelParameterHolder<?>) parameterHolder.getOwner()).find(
                context, Parameters.CHART_OF_ACCOUNTS_EXT_DIMENSIONS,
                mdObjectId()
            )
        );
    }

    /**
     * Pairs a flag id with the chart attribute that stores it; only accountingFlags creates these,
     * the constructor being private.
     */
    public static class AccountingFlag {
        private final UUID id;
        private final Attribute attribute;

        private AccountingFlag(UUID id, Attribute attribute) {
            this.id = id;
            this.attribute = attribute;
        }

        public UUID getId() {
            return id;
        }

        public Attribute getAttribute() {
            return attribute;
        }
    }
}
