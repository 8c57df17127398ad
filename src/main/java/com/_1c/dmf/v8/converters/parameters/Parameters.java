/*
 * Declares the named pointers for every parameter the converters read from entities, attributes
 * and columns; each pointer's name is its field name. Typed pointers carry values such as UUIDs,
 * integers, id sets, PredefinedData or DbFieldDomain, while Object pointers only mark their
 * holder. The pointers fall into groups: object identity and tables, accounting registers and
 * charts of accounts, predefined data, and type patterns.
 */
package com._1c.dmf.v8.converters.parameters;

import com._1c.dmf.comparator.predicates.NamedParameterPointer;
import com._1c.dmf.v8.converters.parameters.predefineddata.PredefinedData;
import com._1c.dmf.v8.converters.parameters.typedfield.DbFieldDomain;

import java.util.Set;
import java.util.UUID;

/**
 * Parameters of entities and attributes that the converters read. A pointer of Object type marks
 * its holder and has no value.
 */
public final class Parameters {
    /**
     * Correlations matches a new attribute to its source column by this id, and ChartOfAccounts
     * finds its extra-dimension-kinds table by it.
     */
    public static final NamedParameterPointer<UUID> MD_OBJECT_ID = new NamedParameterPointer<>("MD_OBJECT_ID");
    public static final NamedParameterPointer<UUID> EXTENSION = new NamedParameterPointer<>("EXTENSION");
    /**
     * ID marks the attribute returned by MdObject.id.
     */
    public static final NamedParameterPointer<Object> ID = new NamedParameterPointer<>("ID");
    public static final NamedParameterPointer<Object> VT_TABLE = new NamedParameterPointer<>("VT_TABLE");
    /**
     * Marks the line-number attribute returned by ChartOfAccountExtDimensions.lineNo.
     */
    public static final NamedParameterPointer<Object> VT_TABLE_LINE_NO = new NamedParameterPointer<>("VT_TABLE_LINE_NO");

    /**
     * Markers for the parts of an accounting register; none of them carries a value.
     */
    public static final NamedParameterPointer<Object> ACCNT_REG = new NamedParameterPointer<>("ACCNT_REG");
    public static final NamedParameterPointer<Object> PERIOD = new NamedParameterPointer<>("PERIOD");
    public static final NamedParameterPointer<Object> RECORDER = new NamedParameterPointer<>("RECORDER");
    public static final NamedParameterPointer<Object> LINE_NO = new NamedParameterPointer<>("LINE_NO");
    public static final NamedParameterPointer<Object> ACCOUNT = new NamedParameterPointer<>("ACCOUNT");
    public static final NamedParameterPointer<Object> CORRESPOND = new NamedParameterPointer<>("CORRESPOND");
    /**
     * DEBIT and CREDIT are the markers Correspondence tests, in that order.
     */
    public static final NamedParameterPointer<Object> DEBIT = new NamedParameterPointer<>("DEBIT");
    public static final NamedParameterPointer<Object> CREDIT = new NamedParameterPointer<>("CREDIT");
    public static final NamedParameterPointer<Object> ACCNT_REG_DIMENSION = new NamedParameterPointer<>("ACCNT_REG_DIMENSION");
    public static final NamedParameterPointer<Object> ACCNT_REG_EXT_DIMS_HASH = new NamedParameterPointer<>("ACCNT_REG_EXT_DIMS_HASH");
    /** The register's chart of accounts' MD_OBJECT_ID; UUID_NULL without a chart. */
    public static final NamedParameterPointer<UUID> ACCNT_REG_CHART_OF_ACCOUNTS = new NamedParameterPointer<>("ACCNT_REG_CHART_OF_ACCOUNTS");
    /** On a register's extra-dimension table: the register's MD_OBJECT_ID. */
    public static final NamedParameterPointer<UUID> ACCNT_REG_EXTENSION_DIMENSION = new NamedParameterPointer<>("ACCNT_REG_EXTENSION_DIMENSION");
    public static final NamedParameterPointer<Object> ACCNT_REG_EXTENSION_DIMENSION_KIND = new NamedParameterPointer<>("ACCNT_REG_EXTENSION_DIMENSION_KIND");
    public static final NamedParameterPointer<Object> ACCNT_REG_EXTENSION_DIMENSION_VALUE = new NamedParameterPointer<>("ACCNT_REG_EXTENSION_DIMENSION_VALUE");
    /**
     * The integer-valued register parameters; their values are read as Integer.
     */
    public static final NamedParameterPointer<Integer> ACCNT_REG_EXT_DIMENSION_IN_ACTION_KIND = new NamedParameterPointer<>("ACCNT_REG_EXT_DIMENSION_IN_ACTION_KIND");
    public static final NamedParameterPointer<Integer> ACCNT_REG_EXT_DIMENSION_IN_ACTION_VALUE = new NamedParameterPointer<>("ACCNT_REG_EXT_DIMENSION_IN_ACTION_VALUE");
    public static final NamedParameterPointer<Integer> JOINED_EXT_DIMENSION_FOR_HASH = new NamedParameterPointer<>("JOINED_EXT_DIMENSION_FOR_HASH");
    public static final NamedParameterPointer<UUID> JOINED_ACCOUNTING_FLAG = new NamedParameterPointer<>("JOINED_ACCOUNTING_FLAG");
    /** The accounting flag's id, on a chart's flag attribute or on a register's dimension. */
    public static final NamedParameterPointer<UUID> ACCOUNTING_FLAG = new NamedParameterPointer<>("ACCOUNTING_FLAG");
    /**
     * Holds a DbFieldDomain, the storable types of a database field.
     */
    public static final NamedParameterPointer<DbFieldDomain> DB_FIELD_DOMAIN = new NamedParameterPointer<>("DB_FIELD_DOMAIN");
    /** On a chart of accounts: its maximum number of extra dimensions per account. */
    public static final NamedParameterPointer<Integer> CHART_OF_ACCOUNTS_MAX_EXT_DIMENSIONS = new NamedParameterPointer<>("CHART_OF_ACCOUNTS_MAX_EXT_DIMENSIONS");
    /** On a chart's extra-dimension-kinds table: the chart's MD_OBJECT_ID. */
    public static final NamedParameterPointer<UUID> CHART_OF_ACCOUNTS_EXT_DIMENSIONS = new NamedParameterPointer<>("CHART_OF_ACCOUNTS_EXT_DIMENSIONS");
    /**
     * Marks the attribute returned by ChartOfAccountExtDimensions.dimKind.
     */
    public static final NamedParameterPointer<Object> EXT_DIMENSION_KIND = new NamedParameterPointer<>("EXT_DIMENSION_KIND");

    /**
     * Read by MdObjectWithPredefined and by PredefinedDataUtils, which compares the new and old
     * values to find added ids.
     */
    public static final NamedParameterPointer<PredefinedData> PREDEFINED_DATA = new NamedParameterPointer<>("PREDEFINED_DATA");
    /**
     * PREDEFINED_ID marks the attribute returned by MdObjectWithPredefined.predefinedId.
     */
    public static final NamedParameterPointer<Object> PREDEFINED_ID = new NamedParameterPointer<>("PREDEFINED_ID");
    public static final NamedParameterPointer<Object> PARENT = new NamedParameterPointer<>("PARENT");
    public static final NamedParameterPointer<Boolean> UPDATE_PREDEFINED_DATA = new NamedParameterPointer<>("UPDATE_PREDEFINED_DATA");

    /** The ids of the types that a value may have. */
    public static final NamedParameterPointer<Set<UUID>> TYPE_DOMAIN_PATTERN = new NamedParameterPointer<>("TYPE_DOMAIN_PATTERN");
    /**
     * A marker the tests give, with a null value, to every attribute that also carries a
     * TYPE_DOMAIN_PATTERN.
     */
    public static final NamedParameterPointer<Object> CHART_OF_CHARACTERISTIC_TYPES_TYPE = new NamedParameterPointer<>("CHART_OF_CHARACTERISTIC_TYPES_TYPE");

    /**
     * Private so that the class serves only as a holder of constants.
     */
    private Parameters() {
    }
}
