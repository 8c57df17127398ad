/*
 * Checks the accounting register converter on the small models that Example.model builds: by
 * default an old register in 8.3.14 mode without the extra-dimension hash, and a new one that has
 * the hash and a chart of accounts with the new Currency flag. Tests reassign the model fields and
 * chartMigrated before calling convert. convert builds a fresh context from them each time,
 * requires the convert condition to hold and returns the single row source. joinedColumns converts
 * again and keeps the column names with a given prefix. Assertions compare generated column names
 * and substrings of the row source's printed SQL.
 */
package com._1c.dmf.v8.converters.entities;

import static com._1c.dmf.comparator.Example.*;
import static com._1c.dmf.model.entities.CompatibilityMode.*;
import static com._1c.dmf.v8.converters.parameters.Parameters.*;
import static com.google.common.collect.Iterables.getOnlyElement;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.comparator.ComparisonContext;
import com._1c.dmf.comparator.predicates.IColumnParameterHolder;
import com._1c.dmf.comparator.predicates.IRowSourceParameterHolder;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.v8.converters.entities.accounting.AccntRegExtDimensions;
import com._1c.dmf.v8.converters.parameters.typedfield.DbFieldDomain;
import com._1c.dmf.v8.converters.parameters.typedfield.DbFieldDomain.RefInfo;

import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class AccntRegConverterTest {
    /**
     * The fields are not final because tests replace them. convert and joinedColumns read them on
     * every call, so a change takes effect at the next conversion.
     */
    private ConfigurationModel newModel = model(NONE, true);
    private ConfigurationModel oldModel = model(VERSION_8_3_14, false);
    /**
     * When false, convert leaves the chart's copy migration out of the context.
     * joinsTheChartForEachChangedFlag shows this raises the joined flag columns from two to four.
     */
    private boolean chartMigrated = true;

    /**
     * The extra dimensions and the chart each get a plain copy migration from the old entity to
     * the new one. getOnlyElement throws unless createRowSources gives exactly one row source.
     */
    private IRowSourceParameterHolder convert() {
        Migration extDimensions = Migration.copy(entity(newModel, "ExtDimensions"), entity(oldModel, "ExtDimensions"));
        Migration chart = Migration.copy(entity(newModel, "ChartOfAccounts"), entity(oldModel, "ChartOfAccounts"));
        ComparisonContext context = chartMigrated
            ? new ComparisonContext(newModel, oldModel, extDimensions, chart)
            : new ComparisonContext(newModel, oldModel, extDimensions);
        AccntRegConverter converter = new AccntRegConverter();
        // Fails the test when the condition refuses the register, so every caller of convert works
        // on a register the converter accepts.
        assertTrue(converter.getConvertCondition().match(context, context.holder(entity(newModel, "AccountingRegister"))));
        return getOnlyElement(converter.createRowSources(context, context.holder(entity(newModel, "AccountingRegister"))));
    }

    /**
     * Column names in row-source order. Because it converts again, it reflects any parameter
     * changes made since the previous call.
     */
    private List<String> joinedColumns(String prefix) {
        return convert().getColumns().stream().map(IColumnParameterHolder::getName)
            .filter(name -> name.startsWith(prefix)).collect(Collectors.toList());
    }

    /** Both in 8.3.14 compatibility with a hash; the new chart has a new flag. */
    private void registersWithHash() {
        // Replaces both models, which discards any setup made earlier in the test. The old
        // register gets ExtDimsHash too, so the hash already exists and the tests show it is
        // recomputed only when a dimension differs.
        newModel = model(VERSION_8_3_14, true);
        oldModel = model(VERSION_8_3_14, false);
        oldModel.addAttribute(entity(oldModel, "AccountingRegister"), "ExtDimsHash", ACCNT_REG_EXT_DIMS_HASH, null);
    }

    /**
     * Overwrites all parameters of the Department dimension in the given model. The domain takes
     * the given string length, numeric length and reference types; its fifth argument is 2, where
     * Example.model passes 0.
     */
    private void setDepartment(ConfigurationModel model, Integer stringLength, Integer numericLength, RefInfo... refs) {
        model.setParameters(attribute(entity(model, "AccountingRegister"), "Department"), ACCNT_REG_DIMENSION, null,
            MD_OBJECT_ID, id("Department"), DB_FIELD_DOMAIN, new DbFieldDomain(null, stringLength, false, numericLength, 2, false, List.of(refs)));
    }

    @Test
    void joinsExtraDimensionsAndRecalculatesTheirHash() {
        // With the defaults, the old register has no hash, so extra dimensions are joined for both
        // sides.
        IRowSourceParameterHolder rowSource = convert();
        // There are two kind/value pairs per side because the chart allows at most two extra
        // dimensions (CHART_OF_ACCOUNTS_MAX_EXT_DIMENSIONS is 2). They are followed by the two
        // values ordered for the hash, and all debit columns come before the credit ones.
        List<String> debit = List.of("JoinedExtDimKind_DEBIT_1", "JoinedExtDimValue_DEBIT_1", "JoinedExtDimKind_DEBIT_2",
            "JoinedExtDimValue_DEBIT_2", "JoinedExtDimForHash_DEBIT_1", "JoinedExtDimForHash_DEBIT_2");
        assertEquals(debit, joinedColumns("JoinedExtDim").subList(0, 6));
        assertEquals(debit.stream().map(name -> name.replace("DEBIT", "CREDIT")).collect(Collectors.toList()),
            joinedColumns("JoinedExtDim").subList(6, 12));
        // Index 15 must be the second credit value. Its parameters carry line number 2 and the
        // CREDIT side.
        IColumnParameterHolder value = rowSource.getColumns().get(15);
        assertEquals("JoinedExtDimValue_CREDIT_2", value.getName());
        assertEquals(2, ACCNT_REG_EXT_DIMENSION_IN_ACTION_VALUE.value(null, value));
        assertTrue(CREDIT.isPresent(null, value));

        // The expected join for that column first takes the chart's kind row with LineNo 2 for the
        // credit account. It then takes the extra-dimension row of the same register record (same
        // Period, Recorder and LineNo) whose Correspond is 1 and whose kind matches.
        String text = rowSource.getRowSource().toString();
        assertTrue(text.contains("LEFT JOIN ExtDimensionTypes AS ExtDimensionTypes11 ON ((AccountingRegister1.AccountCr = "
            + "ExtDimensionTypes11.ParentRef) AND (ExtDimensionTypes11.LineNo = 2)) LEFT JOIN ExtDimensions AS ExtDimensions5 ON "
            + "(((((AccountingRegister1.Period = ExtDimensions5.Period) AND (AccountingRegister1.Recorder = ExtDimensions5.Recorder)) "
            + "AND (AccountingRegister1.LineNo = ExtDimensions5.LineNo)) AND (ExtDimensions5.Correspond = 1)) "
            + "AND (ExtDimensions5.Kind = ExtDimensionTypes11.Kind))"), text);
        // The first hash value is the value of the smaller kind, nulls first.
        assertTrue(text.contains("CASE WHEN ((0 + CASE WHEN ((ExtDimensions3.Kind < ExtDimensions2.Kind) OR (ExtDimensions3.Kind IS NULL "
            + "AND NOT ExtDimensions2.Kind IS NULL)) THEN 1 ELSE 0 END) = 0) THEN ExtDimensions2.Value ELSE ExtDimensions3.Value END "
            + "AS JoinedExtDimForHash_DEBIT_1"), text);
    }

    @Test
    void unchangedRegisterIsReadDirectlyAndNewOneIsNotConverted() {
        // Both models are the same old version in NONE mode, so nothing changed and the row source
        // is a bare reference to the old register.
        newModel = model(NONE, false);
        oldModel = model(NONE, false);
        assertSame(entity(oldModel, "AccountingRegister"), ((FromEntityReference) convert().getRowSource()).getEntity());

        Entity register = entity(newModel, "AccountingRegister");
        // An MD_OBJECT_ID unknown to the old model makes the register new, and the condition
        // refuses to convert it.
        newModel.setParameters(register, ACCNT_REG, null, MD_OBJECT_ID, id("NewRegister"));
        ComparisonContext context = new ComparisonContext(newModel, oldModel);
        assertFalse(new AccntRegConverter().getConvertCondition().match(context, context.holder(register)));
    }

    @Test
    void hashIsRecalculatedWhenADimensionChanged() {
        // Same mode and a hash on both sides: nothing is joined.
        registersWithHash();
        assertEquals(List.of(), joinedColumns("JoinedExtDim"));
        // Widening the Department string from 25 to 30 keeps the hash. Narrowing it to 20 gives
        // four hash columns, two per side.
        setDepartment(newModel, 30, null);
        assertEquals(List.of(), joinedColumns("JoinedExtDimForHash"));
        setDepartment(newModel, 20, null);
        assertEquals(4, joinedColumns("JoinedExtDimForHash").size());

        // Numeric length 15 in the old model against 14 in the new one also forces the hash.
        setDepartment(oldModel, null, 15);
        setDepartment(newModel, null, 14);
        assertEquals(4, joinedColumns("JoinedExtDimForHash").size());

        // So does dropping Catalog from the reference types while keeping Document.
        setDepartment(oldModel, null, null, new RefInfo("Catalog", Set.of()), new RefInfo("Document", Set.of()));
        setDepartment(newModel, null, null, new RefInfo("Document", Set.of()));
        assertEquals(4, joinedColumns("JoinedExtDimForHash").size());

        // Fresh models, then a Project dimension added to both with the same domain: the hash
        // stays as it is.
        registersWithHash();
        for (ConfigurationModel model : List.of(newModel, oldModel)) {
            model.addAttribute(entity(model, "AccountingRegister"), "Project", ACCNT_REG_DIMENSION, null, MD_OBJECT_ID, id("Project"),
                DB_FIELD_DOMAIN, new DbFieldDomain(null, 25, false, null, 0, false, List.of()));
        }
        assertEquals(List.of(), joinedColumns("JoinedExtDimForHash"));
        // The new register's attributes are Period, Recorder, LineNo, AccountDr, AccountCr,
        // Department, ExtDimsHash and Project. Swapping indexes 5 and 7 therefore exchanges
        // Department and Project, and reordering the dimensions alone forces the hash.
        Collections.swap(entity(newModel, "AccountingRegister").getAttributes(), 5, 7);
        assertEquals(4, joinedColumns("JoinedExtDimForHash").size());
    }

    @Test
    void joinsTheChartForEachChangedFlag() {
        // Only Currency is new on the chart, so with the chart's copy migration only that flag is
        // joined, once per side.
        registersWithHash();
        assertEquals(List.of("JoinedAccountingFlag_DEBIT_" + id("Currency"), "JoinedAccountingFlag_CREDIT_" + id("Currency")),
            joinedColumns("JoinedAccountingFlag"));
        // Splitting around two joins of ChartOfAccounts gives three pieces: one join per side.
        assertEquals(3, convert().getRowSource().toString().split("LEFT JOIN ChartOfAccounts ").length);
        // Without the chart's migration, four flag columns are joined, two per side.
        chartMigrated = false;
        assertEquals(4, joinedColumns("JoinedAccountingFlag").size());
    }

    @Test
    void accountPicksTheRegistersAccountBySide() {
        // A context with no migrations is enough to build the extra-dimensions helper.
        ComparisonContext context = new ComparisonContext(newModel, oldModel);
        AccntRegExtDimensions extDimensions = AccntRegExtDimensions.accntRegExtDimensions(
            context, context.holder(entity(newModel, "ExtDimensions")));
        FromEntityReference extDimensionsRef = extDimensions.createEntityReference();
        FromEntityReference registerRef = new FromEntityReference(entity(newModel, "AccountingRegister"));
        // The account is chosen per extra-dimension row: Correspond 1 selects the credit account,
        // and any other value the debit account.
        assertEquals("CASE WHEN (ExtDimensions1.Correspond = 1) THEN AccountingRegister2.AccountCr ELSE AccountingRegister2.AccountDr END",
            extDimensions.account(extDimensionsRef, registerRef).toString());
        // The extra-dimensions reference must come first. With the arguments swapped, the call
        // throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> extDimensions.account(registerRef, extDimensionsRef));
    }
}
