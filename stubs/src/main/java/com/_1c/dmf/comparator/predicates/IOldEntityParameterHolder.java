// Stands in for the comparator's code: an entity of the old model.
package com._1c.dmf.comparator.predicates;

public interface IOldEntityParameterHolder extends IEntityParameterHolder {
}
