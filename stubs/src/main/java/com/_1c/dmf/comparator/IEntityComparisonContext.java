// Stands in for the comparator's code: the context in which entities are compared.
package com._1c.dmf.comparator;

import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.entities.Entity;

import java.util.Set;

public interface IEntityComparisonContext extends IComparisonContext {
    /** The migrations made or given for an entity of the new model. */
    Set<Migration> getMigrations(Entity entity);
}
