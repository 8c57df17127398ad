// Stands in for the comparator's code: what a converter sees of the new and the old model.
package com._1c.dmf.comparator;

import com._1c.dmf.comparator.predicates.IEntitiesModelParameterHolder;
import com._1c.dmf.comparator.predicates.IOldEntityParameterHolder;
import com._1c.dmf.model.configuration.ConfigurationModel;

public interface IComparisonContext {
    /** The old model's entities of the extension zone. */
    IEntitiesModelParameterHolder<? extends IOldEntityParameterHolder> getOldModel(String extZone);

    ConfigurationModel getOldConfigurationModel();
}
