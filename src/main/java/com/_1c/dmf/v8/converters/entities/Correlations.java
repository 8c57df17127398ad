package com._1c.dmf.v8.converters.entities;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.collect.Maps.immutableEntry;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.comparator.IEntityComparisonContext;
import com._1c.dmf.comparator.predicates.IEntityParameterHolder;
import com._1c.dmf.comparator.predicates.INewEntityParameterHolder;
import com._1c.dmf.comparator.predicates.IOldEntityParameterHolder;
import com._1c.dmf.comparator.predicates.IParameterPointer;
import com._1c.dmf.comparator.predicates.IPredicate;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.AttributeExpression;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.v8.converters.parameters.Parameters;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * The Metadata Objects Correspondence.
 */
public class Correlations {
    /**
     * Builds predicate, which returns true only if predicate
     * returns true for the tested entity's parent in new model.
     */
    public static <T extends INewEntityParameterHolder, C extends IComparisonContext>
    IPredicate<T, C> parent(
        final IPredicate<? super INewEntityParameterHolder, ? super C> predicate
    ) {
        // False when there is no parent, so the wrapped predicate is never given a null holder.
        return (context, parameterHolder) ->
            parameterHolder.getParent() != null && predicate.match(context, parameterHolder.getParent());
    }

    /**
     * @return true if there is a corresponding metadata object in old model for the tested entity
     * and the predicate returns true for it.
     */
    public static IPredicate<INewEntityParameterHolder, IEntityComparisonContext> oldMdObject(
            IPredicate<? super IEntityParameterHolder, ? super IEntityComparisonContext> predicate
    ) {
        // False when the entity has no counterpart in the old model, and the wrapped predicate is
        // then not called. Throws IllegalArgumentException if the entity lacks MD_OBJECT_ID.
        return (context, parameterHolder) -> {
            IEntityParameterHolder oldMdObject = oldMdObjectOrNull(context, parameterHolder);
            return oldMdObject != null && predicate.match(context, oldMdObject);
        };
    }

    /**
     * Points a parameter pointer at the old-model counterpart of the tested entity. isPresent is
     * false when there is no counterpart.
     */
    public static <V> IParameterPointer<INewEntityParameterHolder, IComparisonContext, V> oldMdObject(
            IParameterPointer<? super IEntityParameterHolder, ? super IComparisonContext, V> parameterPointer
    ) {
        return new IParameterPointer<INewEntityParameterHolder, IComparisonContext, V>() {
            @Override
            public boolean isPresent(IComparisonContext context, INewEntityParameterHolder parametersHolder) {
                IEntityParameterHolder oldMdObject = oldMdObjectOrNull(context, parametersHolder);
                return oldMdObject != null && parameterPointer.isPresent(context, oldMdObject);
            }

            @Override
            public V value(IComparisonContext context, INewEntityParameterHolder parametersHolder) {
                // Uses the throwing lookup, so calling value without a true isPresent throws
                // NoSuchElementException when there is no counterpart.
                return parameterPointer.value(context, Correlations.oldMdObject(context, parametersHolder));
            }
        };
    }

    /**
     * @return true if there is NO corresponding metadata object in old model for the tested entity.
     */
    public static IPredicate<INewEntityParameterHolder, IComparisonContext> isNewMdObject() {
        // Requires MD_OBJECT_ID on the entity, because the lookup rejects entities without it.
        // Callers test has(MD_OBJECT_ID) before this.
        return (context, parameterHolder) -> oldMdObjectOrNull(context, parameterHolder) == null;
    }

    /**
     * @param entity - an entity in new model to find corresponding entity in old model.
     * @return - entity in old model, corresponding to the specified entity
     * in new model or {@code null} - if there is no corresponding entity in old model.
     */
    @Nullable
    public static IOldEntityParameterHolder oldMdObjectOrNull(IComparisonContext context,
                                                              INewEntityParameterHolder entity) {
        // Matching is by MD_OBJECT_ID only, so an entity without it cannot be correlated at all.
        checkArgument(Parameters.MD_OBJECT_ID.isPresent(context, entity),
            "Entity \"%s\" must have %s parameter", entity, Parameters.MD_OBJECT_ID.getName());
        // Searches only the old model of the entity's own extension zone, so an object moved to
        // another zone has no counterpart.
        return context.getOldModel(entity.getEntity().getExtZone()).tryFind(context, Parameters.MD_OBJECT_ID,
            Parameters.MD_OBJECT_ID.value(context, entity));
    }

    /**
     * @param entity - an entity in new model to find corresponding entity in old model.
     * @return - entity in old model with the same extension as the specified entity in new model.
     */
    public static IOldEntityParameterHolder oldExtensionObject(IComparisonContext context,
                                                               INewEntityParameterHolder entity) {
        // Matches by the EXTENSION value rather than MD_OBJECT_ID, within the same extension zone.
        // Uses find, unlike the tryFind above.
        return context.getOldModel(entity.getEntity().getExtZone()).find(context, Parameters.EXTENSION,
            Parameters.EXTENSION.value(context, entity));
    }

    /**
     * @param entity - an entity in new model to find corresponding entity in old model.
     * @return - entity in old model, corresponding to the specified entity in new model.
     * @throws NoSuchElementException if there is no corresponding entity in old model.
     */
    public static IOldEntityParameterHolder oldMdObject(IComparisonContext context, INewEntityParameterHolder entity) {
        IOldEntityParameterHolder oldMdObject = oldMdObjectOrNull(context, entity);
        if (oldMdObject == null) {
            throw new NoSuchElementException(IMessagesList.Messages.old_configuration_model_does_not_contain_entity(
                entity));
        }
        return oldMdObject;
    }

    /**
     * @return - a map from attributes of the entity to the source attributes they are copied from unchanged,
     * or an empty map if the entity has not exactly one migration.
     */
    public static Map<Attribute, Attribute> identicalAttributes(IEntityComparisonContext context, Entity entity) {
        Set<Migration> migrations = context.getMigrations(entity);
        // Zero or several migrations give an empty map. Only a single migration defines one
        // unambiguous source.
        return migrations.size() == 1
            ? identicalAttributes(Iterables.getOnlyElement(migrations))
            : Collections.emptyMap();
    }

    /**
     * @return - a map from attributes of the migrated entity to the attributes of the migration's source entity
     * they are copied from unchanged.
     */
    public static Map<Attribute, Attribute> identicalAttributes(Migration migration) {
        // Only a row source that reads another entity directly can copy attributes unchanged. Any
        // other row source yields an empty map.
        if (migration.getRowSource() instanceof FromEntityReference) {
            Entity entity = migration.getEntity();
            // noinspection ConstantConditions
            FromEntityReference entityReference = (FromEntityReference) migration.getRowSource();
            // Keeps an attribute only if its expression is a bare AttributeExpression reading this
            // same row-source reference. Computed expressions and reads through other references
            // are left out. Collectors.toMap throws if getAttributes repeats an attribute.
            return entity.getAttributes().stream()
                .map(attribute -> immutableEntry(attribute, migration.getAttributeExpression(attribute)))
                .filter(entry -> entry.getValue() instanceof AttributeExpression)
                .map(entry -> immutableEntry(entry.getKey(), (AttributeExpression) entry.getValue()))
                .filter(entry -> entry.getValue().getEntityReference().equals(entityReference))
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getAttribute()));
        }
        return Collections.emptyMap();
    }

    public static IPredicate<IEntityParameterHolder, IComparisonContext> compatibility832Enabled() {
        return compatibilityEnabled(CompatibilityMode.VERSION_8_3_2);
    }

    public static IPredicate<IEntityParameterHolder, IComparisonContext> compatibilityEnabled(
        CompatibilityMode compatibilityMode
    ) {
        // Checks the mode of the tested entity's own model, which may be the old or the new one.
        return (context, parameterHolder) ->
            parameterHolder.getEntity().getModel().getCompatibilityMode().checkCompatibility(compatibilityMode);
    }

    public static IPredicate<IEntityParameterHolder, IComparisonContext> oldCompatibility832Enabled() {
        // Ignores the holder and always checks the old configuration model's mode.
        return (context, parameterHolder) ->
            context.getOldConfigurationModel().getEntitiesModel().getCompatibilityMode().checkCompatibility(
                CompatibilityMode.VERSION_8_3_2);
    }
}
