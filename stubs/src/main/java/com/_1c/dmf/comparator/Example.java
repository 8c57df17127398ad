// Stands in for the comparator: builds a small new and old model and runs the converters on them as the comparator would.
package com._1c.dmf.comparator;

import static com._1c.dmf.v8.converters.parameters.Parameters.*;

import com._1c.dmf.comparator.predicates.EntityHolder;
import com._1c.dmf.comparator.predicates.IRowSourceParameterHolder;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.SeparatorInfo;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.v8.converters.IIdGeneratorForPredefined;
import com._1c.dmf.v8.converters.attributes.Constants;
import com._1c.dmf.v8.converters.attributes.typedomainpattern.TypeDomainPatternConverter;
import com._1c.dmf.v8.converters.entities.AccntRegConverter;
import com._1c.dmf.v8.converters.entities.VtTableConverter;
import com._1c.dmf.v8.converters.entities.predefineddata.PredefinedDataConverter;
import com._1c.dmf.v8.converters.parameters.predefineddata.PredefinedData;
import com._1c.dmf.v8.converters.parameters.typedfield.DbFieldDomain;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Example {
    /** Makes each new row's id from the entity's name and the item's predefined id. */
    public static final IIdGeneratorForPredefined ID_GENERATOR = (entity, predefinedId) -> Expressions.function(
        DataTypeKind.BINARY, false, value -> id(entity.getName() + value), predefinedId);

    private Example() {
    }

    public static void main(String[] args) {
        ConfigurationModel newModel = model(CompatibilityMode.NONE, true);
        ConfigurationModel oldModel = model(CompatibilityMode.VERSION_8_3_14, false);
        ComparisonContext context = new ComparisonContext(newModel, oldModel,
            Migration.copy(entity(newModel, "ChartOfAccounts"), entity(oldModel, "ChartOfAccounts")),
            Migration.copy(entity(newModel, "ExtDimensions"), entity(oldModel, "ExtDimensions")));
        List<IEntityConverter> entityConverters = List.of(
            new VtTableConverter(), new AccntRegConverter(), new PredefinedDataConverter(ID_GENERATOR));
        List<IAttributeConverter> attributeConverters = List.of(new TypeDomainPatternConverter());

        for (Entity entity : newModel.getEntitiesModel().getEntities()) {
            EntityHolder holder = context.holder(entity);
            List<String> notApplied = new ArrayList<>();
            IRowSourceParameterHolder entityRowSource = null;
            for (IEntityConverter converter : entityConverters) {
                String name = converter.getClass().getSimpleName();
                if (!converter.getConvertCondition().match(context, holder) || !converter.getValidator().match(context, holder)) {
                    notApplied.add(name);
                    continue;
                }
                for (IRowSourceParameterHolder rowSource : converter.createRowSources(context, holder)) {
                    System.out.printf("%s by %s:%n  %s%n  columns: %s%n", entity, name, rowSource.getRowSource(), rowSource.getColumns());
                    entityRowSource = entityRowSource == null ? rowSource : entityRowSource;
                }
            }
            System.out.printf("%s: not applied: %s%n", entity, notApplied);
            if (entityRowSource == null) {
                continue;
            }
            ComparisonContext attributeContext = context.withRowSource(entityRowSource);
            holder.getItems().forEach(attribute -> attributeConverters.forEach(converter -> {
                String name = converter.getClass().getSimpleName();
                if (converter.getConvertCondition().match(attributeContext, attribute)
                    && converter.getValidator().match(attributeContext, attribute)) {
                    System.out.printf("%s.%s by %s:%n  %s%n", entity, attribute, name,
                        converter.getConvertExpression(attributeContext, null, attribute));
                } else {
                    System.out.printf("%s.%s: not applied: %s%n", entity, attribute, name);
                }
            }));
        }
    }

    /** The same id for the same name. */
    public static UUID id(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public static Entity entity(ConfigurationModel model, String name) {
        return model.getEntitiesModel().getEntities().stream().filter(entity -> entity.getName().equals(name)).findFirst().orElseThrow();
    }

    public static Attribute attribute(Entity entity, String name) {
        return entity.getAttributes().stream().filter(attribute -> attribute.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * An accounting register with its chart of accounts, and a catalog with predefined data and a table of
     * properties. The new version adds a chart flag, the register's extra-dimension hash and three
     * predefined items, and narrows the type domain pattern of the properties' value.
     */
    public static ConfigurationModel model(CompatibilityMode compatibilityMode, boolean newVersion) {
        ConfigurationModel model = new ConfigurationModel(compatibilityMode);

        Entity chart = model.addEntity("ChartOfAccounts", "", null,
            MD_OBJECT_ID, id("ChartOfAccounts"), CHART_OF_ACCOUNTS_MAX_EXT_DIMENSIONS, 2);
        model.addAttribute(chart, "Ref", ID, null);
        model.addAttribute(chart, "Quantitative", ACCOUNTING_FLAG, id("Quantitative"));
        if (newVersion) {
            model.addAttribute(chart, "Currency", ACCOUNTING_FLAG, id("Currency"));
        }
        Entity kinds = model.addEntity("ExtDimensionTypes", "", chart, MD_OBJECT_ID, id("ExtDimensionTypes"),
            VT_TABLE, null, CHART_OF_ACCOUNTS_EXT_DIMENSIONS, id("ChartOfAccounts"));
        model.addAttribute(kinds, "LineNo", VT_TABLE_LINE_NO, null);
        model.addAttribute(kinds, "Kind", EXT_DIMENSION_KIND, null);

        Entity register = model.addEntity("AccountingRegister", "", null, MD_OBJECT_ID, id("AccountingRegister"),
            ACCNT_REG, null, ACCNT_REG_CHART_OF_ACCOUNTS, id("ChartOfAccounts"));
        model.addAttribute(register, "Period", PERIOD, null);
        model.addAttribute(register, "Recorder", RECORDER, null);
        model.addAttribute(register, "LineNo", LINE_NO, null);
        model.addAttribute(register, "AccountDr", ACCOUNT, null, DEBIT, null);
        model.addAttribute(register, "AccountCr", ACCOUNT, null, CREDIT, null);
        model.addAttribute(register, "Department", ACCNT_REG_DIMENSION, null, MD_OBJECT_ID, id("Department"),
            DB_FIELD_DOMAIN, new DbFieldDomain(null, 25, false, null, 0, false, List.of()));
        if (newVersion) {
            model.addAttribute(register, "ExtDimsHash", ACCNT_REG_EXT_DIMS_HASH, null);
        }
        Entity extDimensions = model.addEntity("ExtDimensions", "", null,
            MD_OBJECT_ID, id("ExtDimensions"), ACCNT_REG_EXTENSION_DIMENSION, id("AccountingRegister"));
        model.addAttribute(extDimensions, "Period", PERIOD, null);
        model.addAttribute(extDimensions, "Recorder", RECORDER, null);
        model.addAttribute(extDimensions, "LineNo", LINE_NO, null);
        model.addAttribute(extDimensions, "Correspond", CORRESPOND, null);
        model.addAttribute(extDimensions, "Kind", ACCNT_REG_EXTENSION_DIMENSION_KIND, null);
        model.addAttribute(extDimensions, "Value", ACCNT_REG_EXTENSION_DIMENSION_VALUE, null);

        Map<UUID, UUID> predefined = new LinkedHashMap<>();
        predefined.put(id("Old"), Constants.UUID_NULL);
        if (newVersion) {
            predefined.put(id("Top"), Constants.UUID_NULL);
            predefined.put(id("ChildOfNew"), id("Top"));
            predefined.put(id("ChildOfOld"), id("Old"));
        }
        Entity catalog = model.addEntity("Catalog", "", null, MD_OBJECT_ID, id("Catalog"),
            PREDEFINED_DATA, new PredefinedData(predefined), UPDATE_PREDEFINED_DATA, true);
        model.addAttribute(catalog, "Ref", ID, null);
        model.addAttribute(catalog, "PredefinedId", PREDEFINED_ID, null);
        model.addAttribute(catalog, "Parent", PARENT, null);
        catalog.getSeparators().add(new SeparatorInfo(model.addAttribute(catalog, "DataArea", MD_OBJECT_ID, id("DataArea"))));

        Entity properties = model.addEntity("Properties", "", catalog, MD_OBJECT_ID, id("Properties"), VT_TABLE, null);
        model.addAttribute(properties, "LineNo", VT_TABLE_LINE_NO, null);
        model.addAttribute(properties, "Value", new DataTypeKind[] {DataTypeKind.BINARY}, MD_OBJECT_ID, id("Value"),
            CHART_OF_CHARACTERISTIC_TYPES_TYPE, null,
            TYPE_DOMAIN_PATTERN, newVersion ? Set.of(id("TypeA")) : Set.of(id("TypeA"), id("TypeB")));
        return model;
    }
}
