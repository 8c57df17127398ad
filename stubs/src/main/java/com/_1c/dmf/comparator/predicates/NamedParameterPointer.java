// Stands in for the comparator's code: reads the parameter of its own name.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.comparator.IComparisonContext;

public class NamedParameterPointer<V> implements IParameterPointer<IParameterHolder, IComparisonContext, V> {
    private final String name;

    public NamedParameterPointer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isPresent(IComparisonContext context, IParameterHolder holder) {
        return holder.getParameters().has(name);
    }

    @SuppressWarnings("unchecked")
    @Override
    public V value(IComparisonContext context, IParameterHolder holder) {
        return (V) holder.getParameters().get(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
