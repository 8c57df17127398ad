// Stands in for the comparator's code: what has types that a value must fit.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.model.entities.Types;

public interface IExpressionAssingable {
    Types getTypes();
}
