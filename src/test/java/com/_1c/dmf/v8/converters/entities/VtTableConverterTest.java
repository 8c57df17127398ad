/*
 * Tests the virtual table converter and the Correlations helpers over the Example models, where
 * the catalog's Properties table narrows the Value type domain pattern from TypeA and TypeB to
 * TypeA alone. JUnit builds a new instance for each test, so every test starts from fresh models,
 * and changes one test makes to newModel do not leak into others. The shared context holds no
 * migrations; tests that need migrations or another old model build their own context.
 */
package com._1c.dmf.v8.converters.entities;

import static com._1c.dmf.comparator.Example.*;
import static com._1c.dmf.model.entities.CompatibilityMode.*;
import static com._1c.dmf.v8.converters.parameters.Parameters.*;
import static com.google.common.collect.Iterables.getOnlyElement;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.comparator.ComparisonContext;
import com._1c.dmf.comparator.predicates.EntityHolder;
import com._1c.dmf.comparator.predicates.IRowSourceParameterHolder;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.query.Queries;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.RowSources;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

class VtTableConverterTest {
    private final ConfigurationModel newModel = model(NONE, true);
    private final ConfigurationModel oldModel = model(VERSION_8_3_14, false);
    /**
     * Built with no migrations. The convert-condition and validator tests reuse it after changing
     * newModel's parameters.
     */
    private final ComparisonContext context = new ComparisonContext(newModel, oldModel);
    private final VtTableConverter converter = new VtTableConverter();
    private final Entity table = entity(newModel, "Properties");

    @Test
    void readsTheWholeOldTable() {
        EntityHolder holder = context.holder(table);
        // The table exists in both models under the same id, so the condition and the validator
        // both accept it.
        assertTrue(converter.getConvertCondition().match(context, holder));
        assertTrue(converter.getValidator().match(context, holder));

        IRowSourceParameterHolder rowSource = getOnlyElement(converter.createRowSources(context, holder));
        // The row source reads the old Properties entity directly.
        assertSame(entity(oldModel, "Properties"), ((FromEntityReference) rowSource.getRowSource()).getEntity());
        // Column 1 is Value, after LineNo. It keeps the old pattern with both types rather than
        // the new narrower one.
        assertEquals("Properties1.Value", rowSource.getColumns().get(1).getExpression().toString());
        assertEquals(Set.of(id("TypeA"), id("TypeB")), TYPE_DOMAIN_PATTERN.value(context, rowSource.getColumns().get(1)));
    }

    @Test
    void newUnidentifiedOrMovedTableIsRefused() {
        // A table without MD_OBJECT_ID, or with an id the old model lacks, is refused by the
        // convert condition.
        newModel.setParameters(table, VT_TABLE, null);
        assertFalse(converter.getConvertCondition().match(context, context.holder(table)));
        newModel.setParameters(table, VT_TABLE, null, MD_OBJECT_ID, id("NewTable"));
        assertFalse(converter.getConvertCondition().match(context, context.holder(table)));

        // With its id restored the table matches again. Once its owner catalog has an id unknown
        // to the old model, though, the validator refuses it.
        newModel.setParameters(table, VT_TABLE, null, MD_OBJECT_ID, id("Properties"));
        newModel.setParameters(entity(newModel, "Catalog"), MD_OBJECT_ID, id("AnotherCatalog"));
        assertTrue(converter.getConvertCondition().match(context, context.holder(table)));
        assertFalse(converter.getValidator().match(context, context.holder(table)));
    }

    @Test
    void findsTheOldCounterpart() {
        // oldMdObjectOrNull throws IllegalArgumentException for an entity with no MD_OBJECT_ID,
        // rather than returning null.
        EntityHolder withoutId = context.holder(newModel.addEntity("WithoutId", "", null));
        assertThrows(IllegalArgumentException.class, () -> Correlations.oldMdObjectOrNull(context, withoutId));
        // An id missing from the old model makes oldMdObject throw NoSuchElementException naming
        // the entity.
        EntityHolder newObject = context.holder(newModel.addEntity("NewObject", "", null, MD_OBJECT_ID, id("NewObject")));
        assertEquals("Old configuration model does not contain entity \"NewObject\"",
            assertThrows(NoSuchElementException.class, () -> Correlations.oldMdObject(context, newObject)).getMessage());

        // The new entity in the "ext" zone carries both the shared EXTENSION id and Catalog's
        // MD_OBJECT_ID. oldExtensionObject finds the old entity through the EXTENSION id, while
        // oldMdObjectOrNull returns null even though the old model has Catalog under that id in
        // the "" zone.
        Entity oldExtension = oldModel.addEntity("OldExtension", "ext", null, EXTENSION, id("Extension"));
        EntityHolder extension = context.holder(newModel.addEntity("Extension", "ext", null,
            EXTENSION, id("Extension"), MD_OBJECT_ID, id("Catalog")));
        assertSame(oldExtension, Correlations.oldExtensionObject(context, extension).getEntity());
        assertNull(Correlations.oldMdObjectOrNull(context, extension));
    }

    @Test
    void identicalAttributesAreThoseCopiedUnchanged() {
        Entity newChart = entity(newModel, "ChartOfAccounts");
        Entity oldChart = entity(oldModel, "ChartOfAccounts");
        Migration copy = Migration.copy(newChart, oldChart);
        FromEntityReference source = new FromEntityReference(oldChart);
        // An attribute counts as identical only when its expression reads an old attribute through
        // the migration's own source reference. Ref qualifies. The constant Quantitative is left
        // out, and so is Currency, which reads through a second reference to the same entity.
        Migration computed = new Migration(newChart, source, Map.of(
            attribute(newChart, "Ref"), Expressions.attribute(source, attribute(oldChart, "Ref")),
            attribute(newChart, "Quantitative"), Expressions.boolValue(true),
            attribute(newChart, "Currency"), Expressions.attribute(new FromEntityReference(oldChart), attribute(oldChart, "Ref"))));
        assertEquals(Map.of(attribute(newChart, "Ref"), attribute(oldChart, "Ref")), Correlations.identicalAttributes(computed));
        // A migration whose source is a query rather than an entity reference yields an empty map.
        assertEquals(Map.of(), Correlations.identicalAttributes(
            new Migration(newChart, RowSources.fromQuery(Queries.select(List.of(), source)), Map.of())));

        // The context overload looks at the entity's migrations. A single copy maps the two
        // attributes both versions share, Ref and Quantitative. No migration, or two migrations
        // for the chart, give an empty map.
        assertEquals(Map.of(attribute(newChart, "Ref"), attribute(oldChart, "Ref"),
                attribute(newChart, "Quantitative"), attribute(oldChart, "Quantitative")),
            Correlations.identicalAttributes(new ComparisonContext(newModel, oldModel, copy), newChart));
        assertEquals(Map.of(), Correlations.identicalAttributes(context, newChart));
        assertEquals(Map.of(), Correlations.identicalAttributes(new ComparisonContext(newModel, oldModel, copy, computed), newChart));
    }

    @Test
    void compatibilityFollowsTheEntitysAndTheOldModel() {
        EntityHolder newTable = context.holder(table);
        // The old holder comes from the old model's "" zone.
        EntityHolder oldTable = context.getOldModel("").holder(entity(oldModel, "Properties"));
        // compatibilityEnabled checks the mode of the holder's own model: false for the new table
        // in NONE mode, true for the old one in 8.3.14 mode.
        assertFalse(Correlations.compatibilityEnabled(VERSION_8_3_14).match(context, newTable));
        assertTrue(Correlations.compatibilityEnabled(VERSION_8_3_14).match(context, oldTable));
        // compatibility832Enabled is false for 8.3.14. oldCompatibility832Enabled looks at the
        // context's old model whatever the holder, so it holds when that model is in 8.3.2 mode.
        assertFalse(Correlations.compatibility832Enabled().match(context, oldTable));
        assertFalse(Correlations.oldCompatibility832Enabled().match(context, newTable));
        assertTrue(Correlations.oldCompatibility832Enabled().match(new ComparisonContext(newModel, model(VERSION_8_3_2, false)), newTable));
    }
}
