/*
 * Builds the row source that reads an existing accounting register's old records for migration to
 * a changed structure. It starts from the old register table. When the new register has a chart of
 * accounts, it left-joins, per account, the chart's extra-dimension rows and the register's
 * extra-dimension table to expose each extra dimension's kind and value. It can also add columns
 * that reorder those values by kind for a recomputed dimension hash, and it joins the chart to
 * expose accounting flags whose storage changed. Each added column gets a parameter collection
 * naming its role, index and correspondence. The result is a query if any column was added,
 * otherwise the plain old entity.
 */
package com._1c.dmf.v8.converters.entities;

import com._1c.dmf.common.Pair;
import com._1c.dmf.comparator.IEntityComparisonContext;
import com._1c.dmf.comparator.IEntityConverter;
import com._1c.dmf.comparator.predicates.CommonPredicates;
import com._1c.dmf.comparator.predicates.INewEntityParameterHolder;
import com._1c.dmf.comparator.predicates.IPredicate;
import com._1c.dmf.comparator.predicates.IRowSourceParameterHolder;
import com._1c.dmf.comparator.predicates.NamedParameterPointer;
import com._1c.dmf.model.configuration.Parameter.ParameterBuilder;
import com._1c.dmf.model.configuration.ParameterCollection;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.query.Queries;
import com._1c.dmf.model.query.Query.QueryColumn;
import com._1c.dmf.model.rowsources.EntityReference;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.model.rowsources.RowSources;
import com._1c.dmf.v8.converters.entities.accounting.AccntReg;
import com._1c.dmf.v8.converters.entities.accounting.AccntReg.Account;
import com._1c.dmf.v8.converters.entities.accounting.AccntReg.Dimension;
import com._1c.dmf.v8.converters.entities.accounting.ChartOfAccounts;
import com._1c.dmf.v8.converters.entities.accounting.ChartOfAccounts.AccountingFlag;
import com._1c.dmf.v8.converters.entities.parameterholders.ParameterHolders;
import com._1c.dmf.v8.converters.parameters.Parameters;
import com._1c.dmf.v8.converters.parameters.typedfield.DbFieldDomain;
import com._1c.dmf.v8.converters.parameters.typedfield.DbFieldDomain.RefInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

public class AccntRegConverter implements IEntityConverter {
    /**
     * Column name prefixes. A "_<correspondence>_" segment and an index or flag id are appended to
     * them, so names stay distinct across accounts and dimensions.
     */
    private static final String JOINED_EXT_DIM_KIND_COLUMN_PREFIX = "JoinedExtDimKind";
    private static final String JOINED_EXT_DIM_VALUE_COLUMN_PREFIX = "JoinedExtDimValue";
    private static final String JOINED_EXT_DIM_FOR_HASH_COLUMN_PREFIX = "JoinedExtDimForHash";
    private static final String JOINED_ACCOUNTING_FLAG_COLUMN_PREFIX = "JoinedAccountingFlag";

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public IPredicate<? super INewEntityParameterHolder, ? super IEntityComparisonContext> getConvertCondition() {
        // Applies only to registers present in the old configuration, because createRowSources
        // reads the correlated old object.
        return CommonPredicates.and(
                CommonPredicates.has(Parameters.ACCNT_REG),
                CommonPredicates.not(Correlations.isNewMdObject())
        );
    }

    @Override
    public IPredicate<? super INewEntityParameterHolder, ? super IEntityComparisonContext> getValidator() {
        // Accepts every input; no structural check is made before conversion.
        return (x, y) -> true;
    }

    @Override
    public Collection<IRowSourceParameterHolder> createRowSources(IEntityComparisonContext context, INewEntityParameterHolder entity) {
        AccntReg newAccntReg = AccntReg.accntReg(context, entity);
        // The old description comes from the correlated old metadata object, which supplies the
        // table actually read and the accounts iterated below.
        AccntReg oldAccntReg = AccntReg.accntReg(context, Correlations.oldMdObject(context, entity));
        FromEntityReference oldMdObjectSource = oldAccntReg.createEntityReference();
        // result grows by being wrapped in left joins, while oldMdObjectSource stays the alias of
        // the old table used in every join condition.
        RowSource result = oldMdObjectSource;

        List<QueryColumn> additionalColumns = Lists.newArrayList();
        Map<String, ParameterCollection> additionalParameters = Maps.newHashMap();

        if (newAccntReg.hasChartOfAccounts()) {
            boolean needRecalcDimHash = needRecalcDimHash(context, newAccntReg, oldAccntReg);
            int maxExtDimensions = newAccntReg.chartOfAccounts().maxExtDimensions();
            // Joins are built only when the chart allows at least one extra dimension and either
            // the hash must be recomputed or extra-dimension values in actions are newly needed or
            // changed. With a maximum of 0, no columns are added here.
            if (maxExtDimensions > 0 && (needRecalcDimHash || needJoinExtDimensions(context, newAccntReg, oldAccntReg))) {
                // Each account of the old register gets its own joins and columns; kinds and
                // values hold that account's expressions only.
                for (Account account : oldAccntReg.accounts()) {
                    Expression[] kinds = new Expression[maxExtDimensions];
                    Expression[] values = new Expression[maxExtDimensions];
                    // Indices start at 1 because they are matched against the chart's
                    // extra-dimension line number and used in column names and parameters.
                    for (int i = 1; i <= maxExtDimensions; ++i) {
                        // A new reference for each index gives each join its own source, so the
                        // kind and value columns below read the rows joined for this index only.
                        FromEntityReference accntRegExtDimsSource = newAccntReg.extDimensions().createEntityReference();
                        result = joinExtDimension(result, i, accntRegExtDimsSource, newAccntReg,
                                oldAccntReg, oldMdObjectSource, account);

                        QueryColumn kindColumn = createJoinedExtDimColumn(account,
                                Expressions.attribute(accntRegExtDimsSource, newAccntReg.extDimensions().dimKind()),
                                JOINED_EXT_DIM_KIND_COLUMN_PREFIX, i);
                        ParameterCollection kindParameters = createJoinedExtDimParameters(account,
                                Parameters.ACCNT_REG_EXT_DIMENSION_IN_ACTION_KIND, i);

                        QueryColumn valueColumn = createJoinedExtDimColumn(account,
                                Expressions.attribute(accntRegExtDimsSource, newAccntReg.extDimensions().value()),
                                JOINED_EXT_DIM_VALUE_COLUMN_PREFIX, i);
                        ParameterCollection valueParameters = createJoinedExtDimParameters(account,
                                Parameters.ACCNT_REG_EXT_DIMENSION_IN_ACTION_VALUE, i);

                        additionalColumns.add(kindColumn);
                        additionalColumns.add(valueColumn);

                        // Stored at i-1, so extDimensionsForHash receives this account's kinds and
                        // values in chart line order.
                        kinds[i-1] = kindColumn.getExpression();
                        values[i-1] = valueColumn.getExpression();

                        additionalParameters.put(kindColumn.getName(), kindParameters);
                        additionalParameters.put(valueColumn.getName(), valueParameters);
                    }
                    if (needRecalcDimHash) {
                        int extDimIndex = 0;
                        // Hash columns are numbered 1 to maxExtDimensions by their position in the
                        // kind-sorted list, not by chart line number.
                        for (Expression extDimForHash: extDimensionsForHash(kinds, values)) {
                            extDimIndex++;
                            QueryColumn edHashValueColumn = createJoinedExtDimColumn(account,
                                    extDimForHash, JOINED_EXT_DIM_FOR_HASH_COLUMN_PREFIX, extDimIndex);
                            ParameterCollection edHashValueParameters = createJoinedExtDimParameters(account,
                                    Parameters.JOINED_EXT_DIMENSION_FOR_HASH, extDimIndex);

                            additionalColumns.add(edHashValueColumn);
                            additionalParameters.put(edHashValueColumn.getName(), edHashValueParameters);
                        }
                    }
                }
            }
            // Flag columns do not depend on the extra-dimension joins. They are added when any
            // flag of the new chart is new or stored in a different attribute.
            List<AccountingFlag> changedAccountingFlags = changedAccountingFlags(context, newAccntReg.chartOfAccounts(), oldAccntReg.chartOfAccounts());
            if (!changedAccountingFlags.isEmpty()) {
                for (Account account : oldAccntReg.accounts()) {
                    FromEntityReference chartSource = newAccntReg.chartOfAccounts().createEntityReference();
                    // One chart join per account, matched on the account reference, so each
                    // account's flag values come from its own chart row.
                    result = RowSources.leftJoin(result, chartSource,
                            RowSources.on(Expressions.eq(Expressions.attribute(oldMdObjectSource, account.attribute()),
                                    Expressions.attribute(chartSource, newAccntReg.chartOfAccounts().id()))));
                    for (AccountingFlag changedFlag : changedAccountingFlags) {
                        // The flag id follows the prefix, with a "_<correspondence>_" segment
                        // before it when the account has a correspondence, so columns of different
                        // accounts do not collide.
                        String accFlagColumnName = JOINED_ACCOUNTING_FLAG_COLUMN_PREFIX + (account.hasCorrespondence() ? "_" + account.correspondence() + "_" : "")
                                + changedFlag.getId();
                        additionalColumns.add(Queries.column(accFlagColumnName,
                                Expressions.attribute(chartSource, changedFlag.getAttribute())));
                        ParameterCollection.ParameterCollectionBuilder parameterCollection =
                                ParameterCollection.ParameterCollectionBuilder.parameterCollection()
                                        .add(ParameterBuilder.parameter(Parameters.JOINED_ACCOUNTING_FLAG.getName()).setValue(changedFlag.getId()));
                        // The correspondence is marked by a parameter named after its marker with
                        // no value, as in createJoinedExtDimParameters.
                        if (account.hasCorrespondence()) {
                            parameterCollection.add(ParameterBuilder.parameter(account.correspondence().getMarker().getName()));
                        }
                        additionalParameters.put(accFlagColumnName, parameterCollection.build());
                    }
                }
            }
        }

        List<QueryColumn> columns = Lists.newArrayList();
        // Every parameter-holder item of the old register is selected first under its own name, so
        // the query keeps all original columns ahead of the joined ones.
        columns.addAll(oldAccntReg.parameterHolder().getItems().map(item ->
                Queries.column(item.getName(), Expressions.attribute(oldMdObjectSource, item.getAttribute())))
                .collect(Collectors.toList()));
        columns.addAll(additionalColumns);
        // Every join built above is paired with added columns. If there are no added columns,
        // result was never extended and the old entity is read directly.
        return ImmutableList.of(additionalColumns.isEmpty()
                ? ParameterHolders.fromEntity(oldAccntReg.parameterHolder())
                : ParameterHolders.fromQuery(oldAccntReg.parameterHolder(), Queries.select(columns, result), additionalParameters));
    }

    /**
     * Example: prefix JoinedExtDimKind and index 2 give JoinedExtDimKind2. With a correspondence,
     * "_" + correspondence + "_" goes before the index.
     */
    private QueryColumn createJoinedExtDimColumn(Account account, Expression extDimExpression, String columnNamePrefix, int extDimIndex) {
        String columnName = columnNamePrefix
                + (account.hasCorrespondence() ? "_" + account.correspondence() + "_" : "")
                + extDimIndex;
        return Queries.column(columnName, extDimExpression);
    }

    /**
     * The marker parameter carries the 1-based index as its value. A correspondence adds a second,
     * valueless marker parameter.
     */
    private ParameterCollection createJoinedExtDimParameters(Account account, NamedParameterPointer<?> extDimMarker, int extDimIndex) {
        ParameterCollection.ParameterCollectionBuilder parameterCollection =
                ParameterCollection.ParameterCollectionBuilder.parameterCollection()
                        .add(ParameterBuilder.parameter(extDimMarker.getName()).setValue(extDimIndex));
        if (account.hasCorrespondence()) {
            parameterCollection.add(ParameterBuilder.parameter(account.correspondence().getMarker().getName()));
        }
        return parameterCollection.build();
    }

    /**
     * Joins two tables onto leftSource. The first is the chart's extra-dimension row for the
     * account at line extDimensionNum. The second is the register's extra-dimension row for the
     * same record (period, recorder, line number) whose kind equals that chart row's kind. Both
     * are left joins, so a record without such rows is kept, and its kind and value come out null.
     */
    private RowSource joinExtDimension(
            RowSource leftSource,
            int extDimensionNum,
            FromEntityReference extDimsSource,
            AccntReg newAccntReg,
            AccntReg oldAccntReg,
            FromEntityReference oldAccntRegSource, Account account) {

        BooleanExpression extDimJoinCondition = Expressions.and(
                Expressions.and(
                        Expressions.eq(
                                Expressions.attribute(oldAccntRegSource, oldAccntReg.period()),
                                Expressions.attribute(extDimsSource, newAccntReg.extDimensions().period())),
                        Expressions.eq(
                                Expressions.attribute(oldAccntRegSource, oldAccntReg.recorder()),
                                Expressions.attribute(extDimsSource, newAccntReg.extDimensions().recorder()))),
                Expressions.eq(
                        Expressions.attribute(oldAccntRegSource, oldAccntReg.lineNo()),
                        Expressions.attribute(extDimsSource, newAccntReg.extDimensions().lineNo())));

        // For an account with a correspondence, only extra-dimension rows carrying that
        // correspondence constant are joined.
        if (account.hasCorrespondence()) {
            extDimJoinCondition = Expressions.and(extDimJoinCondition,
                    Expressions.eq(
                            Expressions.attribute(extDimsSource, newAccntReg.extDimensions().correspond()),
                            account.correspondence().getConstValue()));
        }

        // A new chart reference per call keeps repeated joins from sharing one source.
        EntityReference chartExtDims = newAccntReg.chartOfAccounts().extDimensions()
                .createEntityReference();

        return RowSources.leftJoin(
                RowSources.leftJoin(
                        leftSource,
                        chartExtDims,
                        RowSources.on(
                                Expressions.and(Expressions.eq(
                                        Expressions.attribute(oldAccntRegSource, account.attribute()),
                                        Expressions.parentRef(chartExtDims)),
                                        Expressions.eq(
                                                Expressions.attribute(chartExtDims, newAccntReg.chartOfAccounts().extDimensions().lineNo()),
                                                Expressions.numericValue(new BigDecimal(extDimensionNum)))))),
                extDimsSource,
                RowSources.on(Expressions.and(extDimJoinCondition,
                        Expressions.eq(
                                Expressions.attribute(extDimsSource, newAccntReg.extDimensions().dimKind()),
                                Expressions.attribute(chartExtDims, newAccntReg.chartOfAccounts().extDimensions().dimKind())))));
    }

    private boolean needJoinExtDimensions(IEntityComparisonContext context, AccntReg newAccntReg, AccntReg oldAccntReg) {
        return newAccntReg.useExtDimValuesInActions() &&
                (extDimensionsChanged(context, newAccntReg, oldAccntReg)
                        || !oldAccntReg.useExtDimValuesInActions());
    }

    /**
     * needJoinExtDimensions is tested only when this returns false, and both feed the same join
     * block in createRowSources.
     */
    private boolean needRecalcDimHash(IEntityComparisonContext context, AccntReg newAccntReg, AccntReg oldAccntReg) {
        return newAccntReg.hasChartOfAccounts() && newAccntReg.hasExtDimensionHash()
                && (!oldAccntReg.hasExtDimensionHash() || dimensionChanged(newAccntReg, oldAccntReg)
                || extDimensionsChanged(context, newAccntReg, oldAccntReg)
        );
    }

    /**
     * Counts as changed when the chart's extra-dimension limit differs, when an item of the new
     * extra-dimension table has no same-named old item, or when its old attribute is not the one
     * the migration maps as identical. Items present only in the old table are not checked.
     */
    private boolean extDimensionsChanged(IEntityComparisonContext context, AccntReg newAccntReg, AccntReg oldAccntReg) {
        Map<Attribute, Attribute> identicalExtDimAttributes =
                Correlations.identicalAttributes(context, newAccntReg.extDimensions().entity());
        return newAccntReg.chartOfAccounts().maxExtDimensions() != oldAccntReg.chartOfAccounts().maxExtDimensions() ||
                newAccntReg.extDimensions().parameterHolder().getItems().map(item ->
                        Pair.pair(item, oldAccntReg.extDimensions().parameterHolder().getItemByName(item.getName())))
                        .anyMatch(pair -> pair.getSecond() == null
                                || !Objects.equals(pair.getSecond().getAttribute(),
                                identicalExtDimAttributes.get(pair.getFirst().getAttribute())));
    }

    /**
     * Compares dimensions pairwise in order. A change in identity, correspondence or accounting
     * flag counts, as do a narrowing of the stored type and a different number of dimensions.
     * Widening a type does not count.
     */
    private boolean dimensionChanged(AccntReg newAccntReg, AccntReg oldAccntReg) {
        Iterator<Dimension> newAccntRegDimsIterator = newAccntReg.dimensions().iterator();
        Iterator<Dimension> oldAccntRegDimsIterator = oldAccntReg.dimensions().iterator();
        while (newAccntRegDimsIterator.hasNext()) {
            Dimension newDim = newAccntRegDimsIterator.next();

            // The new register has more dimensions than the old one.
            if (!oldAccntRegDimsIterator.hasNext()) {
                return true;
            }
            Dimension oldDim = oldAccntRegDimsIterator.next();
            if (!Objects.equals(newDim.mdObjectId(), oldDim.mdObjectId())) {
                return true;
            }
            if (!Objects.equals(newDim.correspondence(), oldDim.correspondence())) {
                return true;
            }
            if (!Objects.equals(newDim.accountingFlagId(), oldDim.accountingFlagId())) {
                return true;
            }

            DbFieldDomain newTypeDomain = newDim.dbFieldDomain();
            DbFieldDomain oldTypeDomain = oldDim.dbFieldDomain();

            // A date-time domain must stay date-time with the same fractions.
            if (oldTypeDomain.isDateTime() &&
                    (!newTypeDomain.isDateTime()
                            || !newTypeDomain.getDateTimeFractions().equals(
                            oldTypeDomain.getDateTimeFractions()))) {
                return true;
            }
            // Strings may grow but not shrink. Going from fixed to varying length counts as a
            // change, the reverse does not.
            if (oldTypeDomain.isString()
                    && (!newTypeDomain.isString()
                    || newTypeDomain.getStringLength()
                    < oldTypeDomain.getStringLength()
                    || (newTypeDomain.getStringVarying()
                    && !oldTypeDomain.getStringVarying()))) {
                return true;
            }
            if (oldTypeDomain.isNumeric()) {
                if (!newTypeDomain.isNumeric()) {
                    return true;
                }

                if (newTypeDomain.isPositiveOnly() && !oldTypeDomain.isPositiveOnly()) {
                    return true;
                }
                // Integer digits are length minus precision. Example: old 10,2 has 8; new 9,2 has
                // 7, which is fewer, so the domain changed.
                if (newTypeDomain.getNumericLength() - newTypeDomain.getNumericPrecision()
                        < oldTypeDomain.getNumericLength() - oldTypeDomain.getNumericPrecision()) {
                    return true;
                }
                // Example: old 12,5 and new 10,3 both keep 7 integer digits, but the shorter
                // length leaves fewer fractional digits, so the domain changed.
                if ((newTypeDomain.getNumericLength() < oldTypeDomain.getNumericLength())
                        && ((newTypeDomain.getNumericLength()
                        - newTypeDomain.getNumericPrecision())
                        == (oldTypeDomain.getNumericLength() - oldTypeDomain.getNumericPrecision()))) {
                    return true;
                }
            }
            // Maps.uniqueIndex throws if the new domain lists one ref table twice. Each old ref
            // table must remain, with all of its fixed values kept.
            Map<String, RefInfo> newRefsMap = Maps.uniqueIndex(newTypeDomain.getRefs(), RefInfo::getRefTable);
            for (RefInfo oldRefInfo : oldTypeDomain.getRefs()) {
                RefInfo newRefInfo = newRefsMap.get(oldRefInfo.getRefTable());
                if (newRefInfo == null || !newRefInfo.getFixedValues().containsAll(
                        oldRefInfo.getFixedValues())) {
                    return true;
                }
            }
        }
        // Every new dimension matched, so any remaining old dimension means the old register had
        // more.
        return oldAccntRegDimsIterator.hasNext();
    }

    /**
     * Returns the new chart's flags that are absent from the old chart by id, or whose attribute
     * is not the one mapped as identical. With no matching migration the map is empty, so every
     * flag counts as changed. Flags that exist only in the old chart are not returned.
     */
    private List<AccountingFlag> changedAccountingFlags(IEntityComparisonContext context, ChartOfAccounts newChartOfAccounts, ChartOfAccounts oldChartOfAccounts) {
        Map<UUID,AccountingFlag> oldAccountingFlags = Maps.uniqueIndex(oldChartOfAccounts.accountingFlags(), AccountingFlag::getId);
        // Takes the migration of the new chart whose identical-attribute map sends the new id
        // attribute to the old one.
        Map<Attribute, Attribute> identicalAttributes = context.getMigrations(newChartOfAccounts.entity())
                .stream()
                .map(Correlations::identicalAttributes)
                .filter(map -> oldChartOfAccounts.id().equals(map.get(newChartOfAccounts.id())))
                .findAny().orElse(Collections.emptyMap());
        return newChartOfAccounts.accountingFlags().stream()
                    .filter(af -> !oldAccountingFlags.containsKey(af.getId())
                            || !oldAccountingFlags.get(af.getId()).getAttribute().equals(identicalAttributes.get(af.getAttribute())))
                    .collect(Collectors.toList());
    }

    // Orders the extra dimension values by their kinds: the n-th result is the value whose kind has exactly n smaller kinds
    private List<Expression> extDimensionsForHash(Expression[] kinds, Expression[] values) {
        // Builds one expression per sorted position. Each is a nested conditional over the kind
        // expressions, evaluated row by row by the query.
        List<Expression> result = Lists.newArrayListWithCapacity(kinds.length);
        for (int extDimIndex = 0; extDimIndex < kinds.length; extDimIndex++) {
            // The last value is the fallback. It is used when none of the first kinds.length-1
            // candidates has the wanted count.
            Expression extDimExpression = values[kinds.length - 1];
            for (int i = 0; i < kinds.length - 1; i++) {
                Expression ltCount = Expressions.integerValue(0);
                // For candidate i, this counts the other kinds that are smaller; a null kind
                // counts as smaller than a non-null one.
                for (int j = 0; j < kinds.length; j++) {
                    if (j != i) {
                        ltCount = Expressions.plus(ltCount,
                              Expressions.if_(Expressions.or(Expressions.lt(kinds[j], kinds[i]),
                                      Expressions.and(Expressions.isNull(kinds[j]), Expressions.not(Expressions.isNull(kinds[i])))),
                                      Expressions.then(Expressions.integerValue(1)),
                                      Expressions.else_(Expressions.integerValue(0))));
                    }
                }
                // Example with kinds (B, A, C): index 0 has count 1 and index 1 has count 0.
                // Position 0 takes values[1], position 1 takes values[0], and position 2 falls
                // back to values[2], giving the values in kind order A, B, C. Because later
                // candidates wrap earlier ones, a later match takes precedence.
                extDimExpression =  Expressions.if_(Expressions.eq(ltCount, Expressions.integerValue(extDimIndex)),
                        Expressions.then(values[i]),
                        Expressions.else_(extDimExpression));
            }
            result.add(extDimExpression);
        }
        return result;
    }

}
