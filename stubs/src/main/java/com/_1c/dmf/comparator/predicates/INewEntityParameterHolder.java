// Stands in for the comparator's code: an entity of the new model.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.comparator.IComparisonContext;

import javax.annotation.Nullable;

public interface INewEntityParameterHolder extends IEntityParameterHolder {
    @Nullable
    @Override
    INewAttributeParameterHolder tryFind(IComparisonContext context, NamedParameterPointer<?> pointer);

    @Nullable
    @Override
    INewEntityParameterHolder getParent();
}
