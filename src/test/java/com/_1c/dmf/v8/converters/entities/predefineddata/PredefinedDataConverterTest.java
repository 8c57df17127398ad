/*
 * Tests the converter that builds rows for predefined catalog items added in the new model. It
 * uses Example's catalog, whose old version has only the Old item and whose new version adds Top,
 * ChildOfNew under Top and ChildOfOld under Old. applies checks only the convert condition for any
 * pair of models. convert checks the validator and returns the single row source. convert(Map)
 * first replaces the new catalog's predefined data with a given parent map, then returns the
 * printed SQL so tests can match substrings.
 */
package com._1c.dmf.v8.converters.entities.predefineddata;

import static com._1c.dmf.comparator.Example.*;
import static com._1c.dmf.model.entities.CompatibilityMode.*;
import static com._1c.dmf.v8.converters.attributes.Constants.UUID_NULL;
import static com._1c.dmf.v8.converters.parameters.Parameters.*;
import static com.google.common.collect.Iterables.getOnlyElement;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.comparator.ComparisonContext;
import com._1c.dmf.comparator.predicates.IColumnParameterHolder;
import com._1c.dmf.comparator.predicates.IRowSourceParameterHolder;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.v8.converters.parameters.predefineddata.PredefinedData;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

class PredefinedDataConverterTest {
    private final ConfigurationModel newModel = model(NONE, true);
    private final ConfigurationModel oldModel = model(VERSION_8_3_14, false);
    /**
     * ID_GENERATOR makes each new Ref from the entity name and the predefined id. It appears in
     * the SQL as a function of PredefinedId cast to BINARY.
     */
    private final PredefinedDataConverter converter = new PredefinedDataConverter(ID_GENERATOR);
    private final Entity catalog = entity(newModel, "Catalog");

    /**
     * Takes its own models so tests can pair variants with the shared old model. It builds a fresh
     * context for each call.
     */
    private boolean applies(ConfigurationModel newModel, ConfigurationModel oldModel) {
        ComparisonContext context = new ComparisonContext(newModel, oldModel);
        return converter.getConvertCondition().match(context, context.holder(entity(newModel, "Catalog")));
    }

    private IRowSourceParameterHolder convert() {
        ComparisonContext context = new ComparisonContext(newModel, oldModel);
        assertTrue(converter.getValidator().match(context, context.holder(catalog)));
        return getOnlyElement(converter.createRowSources(context, context.holder(catalog)));
    }

    /**
     * The parent map is keyed by item id, with UUID_NULL marking a top-level item. The id and the
     * update flag are set again alongside the new data before converting.
     */
    private String convert(Map<UUID, UUID> parents) {
        newModel.setParameters(catalog, MD_OBJECT_ID, id("Catalog"), PREDEFINED_DATA, new PredefinedData(parents),
            UPDATE_PREDEFINED_DATA, true);
        return convert().getRowSource().toString();
    }

    @Test
    void buildsRowsForNewPredefinedItems() {
        assertTrue(applies(newModel, oldModel));
        IRowSourceParameterHolder rowSource = convert();
        // The columns are Ref, Parent, the DataArea separator, PredefinedId and the helper
        // __predefinedParentId.
        assertEquals(List.of("Ref", "Parent", "DataArea", "PredefinedId", "__predefinedParentId"),
            rowSource.getColumns().stream().map(IColumnParameterHolder::getName).collect(Collectors.toList()));
        // DataArea keeps the separator's MD_OBJECT_ID.
        assertEquals(id("DataArea"), MD_OBJECT_ID.value(null, rowSource.getColumns().get(2)));
        // The new items come from a VALUES list of (id, parent id) pairs in the insertion order of
        // Example.model. It is cross-joined with every distinct DataArea of the catalog, giving
        // one row per new item and data area. Old is absent from the list because it already
        // exists.
        String text = rowSource.getRowSource().toString();
        assertTrue(text.contains("FROM (SELECT CAST(function(FixedData4.PredefinedId) AS BINARY) AS Ref, FixedData4.PredefinedId AS "
            + "PredefinedId, FixedData4.__predefinedParentId AS __predefinedParentId, QueryRowSource5.DataArea AS DataArea "
            + "FROM (SELECT DISTINCT Catalog6.DataArea AS DataArea FROM Catalog AS Catalog6) AS QueryRowSource5 CROSS JOIN (VALUES ('"
            + id("Top") + "', '" + UUID_NULL + "'), ('" + id("ChildOfNew") + "', '" + id("Top") + "'), ('" + id("ChildOfOld") + "', '"
            + id("Old") + "')) AS FixedData4(PredefinedId, __predefinedParentId)) AS NewPredefinedIdMap_Catalog1"), text);
        assertTrue(text.endsWith("WHERE TRUE IS TRUE) AS QueryRowSource8"), text);
    }

    @Test
    void parentComesFromTheNewItemsTheOldOnesOrIsNull() {
        // With only top-level new items, Parent is a constant null reference and nothing is
        // joined.
        String topLevel = convert(Map.of(id("Old"), UUID_NULL, id("Top"), UUID_NULL));
        assertTrue(topLevel.contains("NULLREF(Catalog) AS Parent") && !topLevel.contains("LEFT JOIN"), topLevel);

        // A child of a new item gets its parent by joining the map of new ids, so no IN filter
        // over old items appears.
        String childOfNew = convert(Map.of(id("Old"), UUID_NULL, id("Top"), UUID_NULL, id("ChildOfNew"), id("Top")));
        assertTrue(childOfNew.contains("CASE WHEN NewPredefinedIdMap_Catalog2.Ref IS NULL THEN NULLREF(Catalog) "
            + "ELSE REF(NewPredefinedIdMap_Catalog2.Ref) END AS Parent") && !childOfNew.contains(" IN ("), childOfNew);

        // A child of an old item gets its parent from the old catalog rows whose PredefinedId is
        // in the referenced old ids, here only Old. In both cases a missing parent row yields the
        // null reference.
        String childOfOld = convert(Map.of(id("Old"), UUID_NULL, id("ChildOfOld"), id("Old")));
        assertTrue(childOfOld.contains("CASE WHEN QueryRowSource2.Ref IS NULL THEN NULLREF(Catalog) ELSE REF(QueryRowSource2.Ref) END "
            + "AS Parent") && childOfOld.contains("WHERE Catalog6.PredefinedId IN ('" + id("Old") + "')"), childOfOld);
    }

    @Test
    void appliesOnlyToAnExistingObjectWithNewItems() {
        // Refused when the new catalog adds no items, and when the new model is in 8.3.2 mode.
        assertFalse(applies(model(NONE, false), oldModel));
        assertFalse(applies(model(VERSION_8_3_2, true), oldModel));
        ConfigurationModel newCatalog = model(NONE, true);
        // Refused when the catalog's id is unknown to the old model.
        newCatalog.setParameters(entity(newCatalog, "Catalog"), MD_OBJECT_ID, id("NewCatalog"), PREDEFINED_DATA, new PredefinedData(Map.of()));
        assertFalse(applies(newCatalog, oldModel));
        // Refused once the old catalog's parameters are set to just its MD_OBJECT_ID.
        oldModel.setParameters(entity(oldModel, "Catalog"), MD_OBJECT_ID, id("Catalog"));
        assertFalse(applies(newModel, oldModel));
    }
}
