// Stands in for the comparator's code: a converter that fills an entity of the new model.
package com._1c.dmf.comparator;

import com._1c.dmf.comparator.predicates.INewEntityParameterHolder;
import com._1c.dmf.comparator.predicates.IPredicate;
import com._1c.dmf.comparator.predicates.IRowSourceParameterHolder;

import java.util.Collection;

public interface IEntityConverter {
    IPredicate<? super INewEntityParameterHolder, ? super IEntityComparisonContext> getConvertCondition();

    IPredicate<? super INewEntityParameterHolder, ? super IEntityComparisonContext> getValidator();

    Collection<IRowSourceParameterHolder> createRowSources(IEntityComparisonContext context, INewEntityParameterHolder entity);
}
