/*
 * Builds the data-conversion query that inserts newly added predefined items into an entity that
 * already existed in the old configuration, with each item's id generated from its predefined id
 * and its parent reference resolved. getConvertCondition decides when the converter applies, and
 * createRowSources turns the new predefined ids into a fixed-data source. That source is combined
 * with the old object's initial predefined data into an id map, which is then left-joined, when
 * needed, to find parents among the new items or among existing rows of the old entity. The
 * resulting single query runs only when the update-predefined-data parameter is true.
 */
package com._1c.dmf.v8.converters.entities.predefineddata;

import com._1c.dmf.comparator.IEntityComparisonContext;
import com._1c.dmf.comparator.IEntityConverter;
import com._1c.dmf.comparator.predicates.CommonPredicates;
import com._1c.dmf.comparator.predicates.INewAttributeParameterHolder;
import com._1c.dmf.comparator.predicates.INewEntityParameterHolder;
import com._1c.dmf.comparator.predicates.IPredicate;
import com._1c.dmf.comparator.predicates.IRowSourceParameterHolder;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.SeparatorInfo;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.query.Queries;
import com._1c.dmf.model.query.Query;
import com._1c.dmf.model.rowsources.FixedData;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.NamedRowSource;
import com._1c.dmf.model.rowsources.NamedRowSourceReference;
import com._1c.dmf.model.rowsources.QueryRowSource;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.model.rowsources.RowSourceWithColumns;
import com._1c.dmf.model.rowsources.RowSources;
import com._1c.dmf.v8.converters.IIdGeneratorForPredefined;
import com._1c.dmf.v8.converters.attributes.Constants;
import com._1c.dmf.v8.converters.attributes.predefined.PredefinedUtils;
import com._1c.dmf.v8.converters.entities.Correlations;
import com._1c.dmf.v8.converters.entities.MdObjectWithPredefined;
import com._1c.dmf.v8.converters.entities.parameterholders.ParameterHolders;
import com._1c.dmf.v8.converters.parameters.Parameters;
import com._1c.dmf.v8.converters.parameters.predefineddata.PredefinedData;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class PredefinedDataConverter implements IEntityConverter {
	/**
	 * Helper column holding each new item's parent predefined id; both parent lookups join on it.
	 */
	private static final String PREDEFINED_PARENT_ID_COLUMN_NAME = "__predefinedParentId";

	/**
	 * Supplies the expression that derives an entity id from a predefined id, so each new item
	 * gets its id from its predefined id.
	 */
	private final IIdGeneratorForPredefined idGenerator;

	public PredefinedDataConverter(IIdGeneratorForPredefined idGenerator) {
		this.idGenerator = idGenerator;
	}

	@Override
	public IPredicate<? super INewEntityParameterHolder, ? super IEntityComparisonContext> getConvertCondition() {
		// All five checks must hold: the entity has a metadata object id, is not a new object,
		// 8.3.2 compatibility is off, the old object had predefined data, and there is at least
		// one new predefined id.
		return CommonPredicates.and(
				CommonPredicates.has(Parameters.MD_OBJECT_ID),
				CommonPredicates.not(Correlations.isNewMdObject()),
				CommonPredicates.not(Correlations.compatibility832Enabled()),
				Correlations.oldMdObject(CommonPredicates.has(Parameters.PREDEFINED_DATA)),
				CommonPredicates.not(CommonPredicates.isEmpty(PredefinedDataUtils.newPredefinedIds()))
		);
	}

	@Override
	public IPredicate<? super INewEntityParameterHolder, ? super IEntityComparisonContext> getValidator() {
		// Requires predefined data with at least one item carrying a predefined id.
		return CommonPredicates.and(
				CommonPredicates.has(Parameters.PREDEFINED_DATA),
				CommonPredicates.hasItem(CommonPredicates.has(Parameters.PREDEFINED_ID))
		);
	}

	@Override
	public Collection<IRowSourceParameterHolder> createRowSources(IEntityComparisonContext context, INewEntityParameterHolder entity) {
		MdObjectWithPredefined mdObject = MdObjectWithPredefined.mdObjectWithPredefined(context, entity);
		MdObjectWithPredefined oldMdObject = MdObjectWithPredefined.mdObjectWithPredefined(context, Correlations.oldMdObject(context, entity));
		// Only items whose predefined ids appear in this set are converted; the convert condition
		// guarantees it is non-empty.
		Set<UUID> newPredefinedIds = PredefinedDataUtils.newPredefinedIds().value(context, entity);

		PredefinedData predefinedData = mdObject.predefinedData();

		String idColumnName = mdObject.id().getName();
		String predefinedIdColumnName = mdObject.predefinedId().getName();

		// One row per new predefined id, with its predefined id value and its parent predefined id
		// in the helper column.
		FixedData predefinedDataSource = PredefinedDataUtils.createPredefinedDataSource(
				newPredefinedIds,
				mdObject,
				predefinedIdColumnName,
				PREDEFINED_PARENT_ID_COLUMN_NAME,
				PredefinedUtils::predefinedIdValue
		);
		// Named so the same id map can be referenced a second time when a new item's parent is
		// itself new.
		NamedRowSource newPredefinedIdMap = RowSources.namedRowSource(
				PredefinedUtils.newPredefinedIdMapRowSourceName(mdObject),
				createIdMap(
						predefinedDataSource,
						oldMdObject,
						Queries.column(
								idColumnName,
								idGenerator.createIdExpression(mdObject.entity(), Expressions.column(predefinedDataSource, predefinedIdColumnName))
						)
				)
		);
		// UUID_NULL marks a top-level item, so it is dropped; for items A (no parent) and B
		// (parent A) this yields {A}.
		Set<UUID> parentPredefinedIds = newPredefinedIds.stream()
				.map(predefinedData::getPredefinedParent)
				.filter(predId -> !Constants.UUID_NULL.equals(predId))
				.collect(Collectors.toSet());
		// Default parent when no lookup finds one.
		Expression parentIdExpression = Expressions.nullRef(entity.getEntity().getName());
		RowSource querySource = newPredefinedIdMap;
		// With the set {A} from the example and both A and B new, the intersection is {A}, so B
		// must take A's generated id from the id map itself.
		if (!Sets.intersection(parentPredefinedIds, newPredefinedIds).isEmpty()) {
			NamedRowSourceReference idMapReference = RowSources.namedRowSourceReference(newPredefinedIdMap);
			querySource = RowSources.leftJoin(
					querySource,
					idMapReference,
					RowSources.on(Expressions.eq(
							Expressions.column(newPredefinedIdMap, PREDEFINED_PARENT_ID_COLUMN_NAME),
							Expressions.column(idMapReference, predefinedIdColumnName)
					))
			);
			// A null joined id means the parent is not among the new items, so the current
			// fallback is kept; otherwise the self reference is converted to a reference.
			parentIdExpression = Expressions.if_(
					Expressions.isNull(Expressions.column(idMapReference, idColumnName)),
					Expressions.then(parentIdExpression),
					Expressions.else_(Expressions.refSelfToRefOne(Expressions.column(idMapReference, idColumnName)))
			);
		}
		Set<UUID> oldPredefinedDataIds = oldMdObject.predefinedIds();
		// Parents that already exist as predefined items in the old configuration must be read
		// from existing rows, not generated.
		Set<UUID> oldParentPredefinedIds = Sets.intersection(parentPredefinedIds, oldPredefinedDataIds);
		if (!oldParentPredefinedIds.isEmpty()) {
			// список идентификаторов в старой конфигурации по предопределенным идентификаторам предопределенных, которые могут быть родителями для новых
			QueryRowSource oldMdObjectSource = RowSources.fromQuery(idForPredefinedId(oldParentPredefinedIds, oldMdObject));

			querySource = RowSources.leftJoin(
					querySource,
					oldMdObjectSource,
					RowSources.on(Expressions.eq(
							Expressions.column(newPredefinedIdMap, PREDEFINED_PARENT_ID_COLUMN_NAME),
							Expressions.column(oldMdObjectSource, oldMdObject.predefinedId().getName())))
			);
			// This wraps the previous expression as its fallback, so a parent found in the old
			// entity takes precedence over one from the new id map, and the null reference is used
			// last.
			parentIdExpression = Expressions.if_(
					Expressions.isNull(Expressions.column(oldMdObjectSource, oldMdObject.id().getName())),
					Expressions.then(parentIdExpression),
					Expressions.else_(Expressions.refSelfToRefOne(Expressions.column(oldMdObjectSource, oldMdObject.id().getName())))
			);
		}

		List<Query.QueryColumn> queryColumns = Lists.newArrayList();
		// The id column is always first; the parent column is added only if the entity has a
		// parent attribute.
		queryColumns.add(Queries.column(idColumnName, Expressions.column(newPredefinedIdMap, idColumnName)));
		INewAttributeParameterHolder parentAttr = entity.tryFind(context, Parameters.PARENT);
		if (parentAttr != null) {
			queryColumns.add(Queries.column(parentAttr.getName(), parentIdExpression));
		}
		// Separator values are copied from the id map, which gets them through the initial
		// predefined-data query of the old object.
		queryColumns.addAll(oldMdObject.entity().getSeparators().stream()
				.map(SeparatorInfo::getAttribute)
				.map(Attribute::getName)
				.map(name -> Queries.column(name, Expressions.column(newPredefinedIdMap, name)))
				.collect(Collectors.toList())
		);
		// Every column of the fixed-data source is carried into the result by the same name.
		queryColumns.addAll(predefinedDataSource.getColumns().stream()
				.map(name -> Queries.column(name, Expressions.column(newPredefinedIdMap, name)))
				.collect(Collectors.toList())
		);
		// The where condition is a constant computed now from the update-predefined-data
		// parameter, so the query yields either all rows or none.
		return ImmutableList.of(
				ParameterHolders.fromQuery(
						entity,
						Queries.select(
								queryColumns,
								querySource,
								// проверяем, что нужно обновлять предопределнные
								Queries.where(Expressions.isTrue(Expressions.boolValue(Parameters.UPDATE_PREDEFINED_DATA.value(context, entity))))
						),
						oldMdObject.entity().getSeparators().stream()
								.map(SeparatorInfo::getAttribute)
								.collect(ParameterHolders.toAdditionalParametersMap(context.getOldConfigurationModel()))
				)
		);
	}

	/**
	 * Selects the generated id column, then the fixed-data columns, then the initial
	 * predefined-data columns, reading both sources in one from clause.
	 */
	private RowSourceWithColumns createIdMap(FixedData newPredefined,
											 MdObjectWithPredefined oldMdObject,
											 Query.QueryColumn idColumn) {
		QueryRowSource initPDSource = RowSources.fromQuery(PredefinedDataUtils.createInitPDQuery(oldMdObject));
		return RowSources.fromQuery(
				Queries.select(
						ImmutableList.<Query.QueryColumn>builder()
								.add(idColumn)
								.addAll(newPredefined.columnsToQuery())
								.addAll(initPDSource.columnsToQuery())
								.build(),
						RowSources.from(initPDSource, newPredefined)
				)
		);
	}

	/**
	 * Selects id and predefined id from the given object's entity, only for rows whose predefined
	 * id is in the given set.
	 */
	private Query idForPredefinedId(Collection<UUID> predefinedIds, MdObjectWithPredefined mdObject) {
		FromEntityReference oldMdObjectSource = mdObject.createEntityReference();
		return Queries.select(
				Queries.columns(
						Queries.column(
								mdObject.id().getName(),
								Expressions.attribute(oldMdObjectSource, mdObject.id())
						),
						Queries.column(
								mdObject.predefinedId().getName(),
								Expressions.attribute(oldMdObjectSource, mdObject.predefinedId())
						)
				),
				oldMdObjectSource,
				Queries.where(
						Expressions.in(
								Expressions.attribute(oldMdObjectSource, mdObject.predefinedId()),
								PredefinedUtils.predefinedIdValues(predefinedIds)
						)
				)
		);
	}
}
