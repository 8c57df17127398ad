/*
 * Describes which values a database field can store. Each scalar kind is allowed exactly when its
 * nullable length is set, with extra flags for varying strings and positive-only numbers, plus a
 * list of tables the field may refer to, each with its fixed values.
 */
package com._1c.dmf.v8.converters.parameters.typedfield;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * The types that a database field can store: date-time, string, numeric and references.
 * A part is absent when its length (or fractions) is {@code null}.
 */
public class DbFieldDomain {
    /**
     * A null value means the field stores no date-time.
     */
    private final Integer dateTimeFractions;
    private final Integer stringLength;
    private final boolean stringVarying;
    private final Integer numericLength;
    /**
     * Kept even when there is no numeric part, since it is a primitive with no absent state.
     */
    private final int numericPrecision;
    private final boolean positiveOnly;
    private final List<RefInfo> refs;

    public DbFieldDomain(@Nullable Integer dateTimeFractions, @Nullable Integer stringLength, boolean stringVarying,
                         @Nullable Integer numericLength, int numericPrecision, boolean positiveOnly, List<RefInfo> refs) {
        this.dateTimeFractions = dateTimeFractions;
        this.stringLength = stringLength;
        this.stringVarying = stringVarying;
        this.numericLength = numericLength;
        this.numericPrecision = numericPrecision;
        this.positiveOnly = positiveOnly;
        this.refs = refs;
    }

    public boolean isDateTime() {
        return dateTimeFractions != null;
    }

    /**
     * Returns the boxed value, so it is null for a field with no date-time part.
     */
    public Integer getDateTimeFractions() {
        return dateTimeFractions;
    }

    public boolean isString() {
        return stringLength != null;
    }

    /**
     * Unboxing a null length throws NullPointerException, so call this only after isString
     * returned true.
     */
    public int getStringLength() {
        return stringLength;
    }

    public boolean getStringVarying() {
        return stringVarying;
    }

    public boolean isNumeric() {
        return numericLength != null;
    }

    /**
     * Unboxes like getStringLength, so call it only after isNumeric returned true.
     */
    public int getNumericLength() {
        return numericLength;
    }

    public int getNumericPrecision() {
        return numericPrecision;
    }

    public boolean isPositiveOnly() {
        return positiveOnly;
    }

    /**
     * The list passed in, returned as is.
     */
    public List<RefInfo> getRefs() {
        return refs;
    }

    /**
     * A table that the field may refer to, and the values the reference is limited to.
     */
    public static class RefInfo {
        private final String refTable;
        private final Set<UUID> fixedValues;

        public RefInfo(String refTable, Set<UUID> fixedValues) {
            this.refTable = refTable;
            this.fixedValues = fixedValues;
        }

        public String getRefTable() {
            return refTable;
        }

        public Set<UUID> getFixedValues() {
            return fixedValues;
        }
    }
}
