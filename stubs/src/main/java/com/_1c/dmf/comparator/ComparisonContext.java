// Stands in for the comparator's code: compares a new model with an old one, given the migrations made so far.
package com._1c.dmf.comparator;

import com._1c.dmf.comparator.predicates.EntityHolder;
import com._1c.dmf.comparator.predicates.IRowSourceParameterHolder;
import com._1c.dmf.comparator.predicates.ModelHolder;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Entity;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class ComparisonContext implements IEntityComparisonContext, IAttributeComparisonContext {
    private final ConfigurationModel newModel;
    private final ConfigurationModel oldModel;
    private final List<Migration> migrations;
    private final IRowSourceParameterHolder rowSource;

    public ComparisonContext(ConfigurationModel newModel, ConfigurationModel oldModel, Migration... migrations) {
        this(newModel, oldModel, List.of(migrations), null);
    }

    private ComparisonContext(ConfigurationModel newModel, ConfigurationModel oldModel, List<Migration> migrations,
                              @Nullable IRowSourceParameterHolder rowSource) {
        this.newModel = newModel;
        this.oldModel = oldModel;
        this.migrations = migrations;
        this.rowSource = rowSource;
    }

    /** The context in which the attributes of an entity filled from the row source are compared. */
    public ComparisonContext withRowSource(IRowSourceParameterHolder rowSource) {
        return new ComparisonContext(newModel, oldModel, migrations, rowSource);
    }

    /** The holder of an entity of the new model. */
    public EntityHolder holder(Entity entity) {
        return new ModelHolder(newModel, entity.getExtZone()).holder(entity);
    }

    @Override
    public ModelHolder getOldModel(String extZone) {
        return new ModelHolder(oldModel, extZone);
    }

    @Override
    public ConfigurationModel getOldConfigurationModel() {
        return oldModel;
    }

    @Override
    public Set<Migration> getMigrations(Entity entity) {
        return migrations.stream().filter(migration -> migration.getEntity() == entity).collect(Collectors.toSet());
    }

    @Override
    public IRowSourceParameterHolder getRowSource() {
        return rowSource;
    }
}
