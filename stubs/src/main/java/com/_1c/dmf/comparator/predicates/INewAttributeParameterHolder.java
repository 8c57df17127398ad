// Stands in for the comparator's code: an attribute of the new model.
package com._1c.dmf.comparator.predicates;

public interface INewAttributeParameterHolder extends IAttributeParameterHolder, IExpressionAssingable {
}
