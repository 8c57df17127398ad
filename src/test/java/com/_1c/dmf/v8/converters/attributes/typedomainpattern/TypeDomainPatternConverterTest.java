/*
 * Tests the type-domain-pattern conversion on a Properties table built with the Example model
 * helpers, with new and old models made under different compatibility modes. Each test changes
 * attributes as needed, builds a context whose row source comes from VtTableConverter, and checks
 * the converter's convert condition and validator, the isSubset predicate and the byte filter
 * function. JUnit 5 creates a new instance per test method, so every test starts from fresh
 * models.
 */
package com._1c.dmf.v8.converters.attributes.typedomainpattern;

import static com._1c.dmf.comparator.Example.*;
import static com._1c.dmf.model.entities.CompatibilityMode.*;
import static com._1c.dmf.model.entities.DataTypeKind.*;
import static com._1c.dmf.v8.converters.common.TypeDomainPatternPredicates.isSubset;
import static com._1c.dmf.v8.converters.parameters.Parameters.*;
import static com.google.common.collect.Iterables.getOnlyElement;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.comparator.ComparisonContext;
import com._1c.dmf.comparator.predicates.INewAttributeParameterHolder;
import com._1c.dmf.comparator.predicates.IParameterHolder;
import com._1c.dmf.comparator.predicates.NamedParameterPointer;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.configuration.ParameterCollection;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.v8.converters.entities.VtTableConverter;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;

class TypeDomainPatternConverterTest {
    /**
     * The fields are rebuilt for each test, so the setParameters and addAttribute calls below
     * never carry over to other tests.
     */
    private final ConfigurationModel newModel = model(NONE, true);
    private final ConfigurationModel oldModel = model(VERSION_8_3_14, false);
    private final TypeDomainPatternConverter converter = new TypeDomainPatternConverter();

    /** The attributes' context: the row source that VtTableConverter built for the table. */
    private ComparisonContext context() {
        ComparisonContext context = new ComparisonContext(newModel, oldModel);
        // getOnlyElement fails the test unless exactly one row source is produced for the table.
        return context.withRowSource(getOnlyElement(new VtTableConverter()
            .createRowSources(context, context.holder(entity(newModel, "Properties")))));
    }

    /** The convert condition and the validator for the table's attribute. */
    private boolean[] check(String name) {
        ComparisonContext context = context();
        INewAttributeParameterHolder attr = context.holder(entity(newModel, "Properties")).getItemByName(name);
        // Element 0 is the convert condition, element 1 the validator.
        return new boolean[] {converter.getConvertCondition().match(context, attr), converter.getValidator().match(context, attr)};
    }

    private void setValue(UUID mdObjectId, UUID... pattern) {
        // Replaces the parameters of Value in the new model only; the old model's Value is
        // unchanged.
        newModel.setParameters(attribute(entity(newModel, "Properties"), "Value"), MD_OBJECT_ID, mdObjectId,
            CHART_OF_CHARACTERISTIC_TYPES_TYPE, null, TYPE_DOMAIN_PATTERN, Set.of(pattern));
    }

    private void addValue(String name, DataTypeKind[] newTypes, DataTypeKind[] oldTypes) {
        // Both models get an attribute with the same MD_OBJECT_ID so a source column exists; the
        // new pattern is {TypeA}, the old {TypeB}, and only the data types differ by model.
        for (ConfigurationModel model : new ConfigurationModel[] {newModel, oldModel}) {
            model.addAttribute(entity(model, "Properties"), name, model == newModel ? newTypes : oldTypes, MD_OBJECT_ID, id(name),
                CHART_OF_CHARACTERISTIC_TYPES_TYPE, null, TYPE_DOMAIN_PATTERN, Set.of(id(model == newModel ? "TypeA" : "TypeB")));
        }
    }

    @Test
    void convertsANarrowedPattern() {
        // The default Value passes both checks.
        assertArrayEquals(new boolean[] {true, true}, check("Value"));
        ComparisonContext context = context();
        // The source column, under its alias Properties1, is wrapped in the filter function and
        // cast to BINARY.
        assertEquals("CAST(TypeDomainPatternConverterFunction(Properties1.Value) AS BINARY)", converter.getConvertExpression(
            context, null, context.holder(entity(newModel, "Properties")).getItemByName("Value")).toString());
    }

    @Test
    void widenedPatternOrMissingSourceIsNotConverted() {
        // With three types in the new pattern the condition turns off.
        setValue(id("Value"), id("TypeA"), id("TypeB"), id("TypeC"));
        assertFalse(check("Value")[0]);
        // A new MD_OBJECT_ID that no source column shares leaves the attribute without a source,
        // and the condition is false.
        setValue(id("NewValue"), id("TypeA"));
        assertFalse(check("Value")[0]);
    }

    @Test
    void validatorWantsOneBinaryTypeHereAndInTheSource() {
        // A STRING type here or a BINARY plus STRING source fails the validator, while the
        // condition still holds for both.
        addValue("Text", new DataTypeKind[] {STRING}, new DataTypeKind[] {BINARY});
        addValue("Mixed", new DataTypeKind[] {BINARY}, new DataTypeKind[] {BINARY, STRING});
        assertArrayEquals(new boolean[] {true, false}, check("Text"));
        assertArrayEquals(new boolean[] {true, false}, check("Mixed"));
    }

    @Test
    void subsetNeedsBothPatterns() {
        // Separate pointers so the predicate is tested without a model; the context is passed as
        // null.
        NamedParameterPointer<Set<UUID>> narrow = new NamedParameterPointer<>("NARROW");
        NamedParameterPointer<Set<UUID>> wide = new NamedParameterPointer<>("WIDE");
        NamedParameterPointer<Set<UUID>> missing = new NamedParameterPointer<>("MISSING");
        IParameterHolder holder = () -> ParameterCollection.of(narrow, Set.of(id("TypeA")), wide, Set.of(id("TypeA"), id("TypeB")));
        // {TypeA} is inside {TypeA, TypeB}, but not the other way round.
        assertTrue(isSubset(narrow, wide).match(null, holder));
        assertFalse(isSubset(wide, narrow).match(null, holder));
        // A missing pattern on either side makes the result false, even where the present one
        // would fit.
        assertFalse(isSubset(narrow, missing).match(null, holder));
        assertFalse(isSubset(missing, wide).match(null, holder));
    }

    @Test
    void functionKeepsValuesOfAllowedTypes() {
        TypeDomainPatternConverterFunction function = new TypeDomainPatternConverterFunction(Set.of(id("TypeA")));
        // 20-byte buffers: the type id fills the first 16 bytes, and the 4 trailing zero bytes
        // show that bytes after the id are ignored.
        byte[] allowed = ByteBuffer.allocate(20).putLong(id("TypeA").getMostSignificantBits()).putLong(id("TypeA").getLeastSignificantBits()).array();
        byte[] dropped = ByteBuffer.allocate(20).putLong(id("TypeB").getMostSignificantBits()).putLong(id("TypeB").getLeastSignificantBits()).array();
        // assertSame checks that a kept value is the same array, not a copy.
        assertSame(allowed, function.apply(allowed));
        // A dropped value becomes an empty array.
        assertArrayEquals(new byte[0], (byte[]) function.apply(dropped));
    }
}
