// Stands in for the comparator's code: anything that carries named parameters.
package com._1c.dmf.comparator.predicates;

import com._1c.dmf.model.configuration.ParameterCollection;

public interface IParameterHolder {
    ParameterCollection getParameters();
}
