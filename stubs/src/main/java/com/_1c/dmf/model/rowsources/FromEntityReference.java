// Stands in for the comparator's code: reads an entity's rows directly.
package com._1c.dmf.model.rowsources;

import com._1c.dmf.model.entities.Entity;

public class FromEntityReference extends EntityReference {
    public FromEntityReference(Entity entity) {
        super(entity);
    }
}
