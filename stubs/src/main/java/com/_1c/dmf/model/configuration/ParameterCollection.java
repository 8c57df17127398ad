// Stands in for the comparator's code: named parameters; a marker parameter has no value.
package com._1c.dmf.model.configuration;

import com._1c.dmf.model.configuration.Parameter.ParameterBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ParameterCollection {
    private final Map<String, Object> values;

    private ParameterCollection(Map<String, Object> values) {
        this.values = values;
    }

    /** Names (or pointers, by their names) and values in turn. */
    public static ParameterCollection of(Object... namesAndValues) {
        ParameterCollectionBuilder builder = ParameterCollectionBuilder.parameterCollection();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            builder.add(ParameterBuilder.parameter(String.valueOf(namesAndValues[i])).setValue(namesAndValues[i + 1]));
        }
        return builder.build();
    }

    public boolean has(String name) {
        return values.containsKey(name);
    }

    public Object get(String name) {
        return values.get(name);
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static final class ParameterCollectionBuilder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public static ParameterCollectionBuilder parameterCollection() {
            return new ParameterCollectionBuilder();
        }

        public ParameterCollectionBuilder add(ParameterBuilder parameter) {
            values.put(parameter.name, parameter.value);
            return this;
        }

        public ParameterCollection build() {
            return new ParameterCollection(new LinkedHashMap<>(values));
        }
    }
}
