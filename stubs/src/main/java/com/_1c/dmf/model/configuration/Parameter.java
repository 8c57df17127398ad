// Stands in for the comparator's code: a named parameter of a model element.
package com._1c.dmf.model.configuration;

public final class Parameter {
    private Parameter() {
    }

    public static final class ParameterBuilder {
        final String name;
        Object value;

        private ParameterBuilder(String name) {
            this.name = name;
        }

        public static ParameterBuilder parameter(String name) {
            return new ParameterBuilder(name);
        }

        public ParameterBuilder setValue(Object value) {
            this.value = value;
            return this;
        }
    }
}
