// Stands in for the comparator's code: the context in which attributes are compared.
package com._1c.dmf.comparator;

import com._1c.dmf.comparator.predicates.IRowSourceParameterHolder;

public interface IAttributeComparisonContext extends IComparisonContext {
    /** The row source made for the attribute's entity. */
    IRowSourceParameterHolder getRowSource();
}
