/*
 * Helpers for adding an object's new predefined items. newPredefinedIds points at the ids the new
 * object's predefined data has and the old counterpart's lacks; createPredefinedDataSource turns
 * such ids into fixed rows of id value and parent value; createInitPDQuery yields the old object's
 * distinct separator values, or a single empty row when it has none.
 */
package com._1c.dmf.v8.converters.entities.predefineddata;

import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.comparator.predicates.INewEntityParameterHolder;
import com._1c.dmf.comparator.predicates.IParameterPointer;
import com._1c.dmf.model.entities.SeparatorInfo;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.query.Queries;
import com._1c.dmf.model.query.Query;
import com._1c.dmf.model.rowsources.FixedData;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.v8.converters.entities.Correlations;
import com._1c.dmf.v8.converters.entities.MdObjectWithPredefined;
import com._1c.dmf.v8.converters.parameters.Parameters;
import com._1c.dmf.v8.converters.parameters.predefineddata.PredefinedData;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class PredefinedDataUtils {
    private PredefinedDataUtils() {
    }

    /**
     * Points at the predefined ids that the new object's predefined data holds and its old
     * counterpart's does not. Present when both have predefined data.
     */
    public static IParameterPointer<INewEntityParameterHolder, IComparisonContext, Set<UUID>> newPredefinedIds() {
        // Built once per call and shared by both methods of the returned pointer.
        IParameterPointer<INewEntityParameterHolder, IComparisonContext, PredefinedData> oldPredefinedData =
            Correlations.oldMdObject(Parameters.PREDEFINED_DATA);
        return new IParameterPointer<>() {
            @Override
            public boolean isPresent(IComparisonContext context, INewEntityParameterHolder entity) {
                // Both sides must have PREDEFINED_DATA; an object with predefined data on one side
                // only is not present.
                return Parameters.PREDEFINED_DATA.isPresent(context, entity) && oldPredefinedData.isPresent(context, entity);
            }

            @Override
            public Set<UUID> value(IComparisonContext context, INewEntityParameterHolder entity) {
                // Sets.difference gives a live unmodifiable view; e.g. new {A, B, C} and old {A,
                // C} give {B}, and ids found only in the old data are left out.
                return Sets.difference(Parameters.PREDEFINED_DATA.value(context, entity).getPredefinedIds(),
                    oldPredefinedData.value(context, entity).getPredefinedIds());
            }
        };
    }

    /**
     * Fixed data with a row per predefined id: its value and its parent's value.
     */
    public static FixedData createPredefinedDataSource(Set<UUID> predefinedIds,
                                                       MdObjectWithPredefined mdObject,
                                                       String predefinedIdColumnName,
                                                       String predefinedParentIdColumnName,
                                                       Function<UUID, Expression> predefinedIdValue) {
        // Read once and reused for every row's parent lookup.
        PredefinedData predefinedData = mdObject.predefinedData();
        // Rows follow the set's iteration order; e.g. id B with parent A gives the row [value(B),
        // value(A)], and a top-level item's parent is UUID_NULL, which also passes through
        // predefinedIdValue.
        return new FixedData(
            List.of(predefinedIdColumnName, predefinedParentIdColumnName),
            predefinedIds.stream()
                .map(id -> List.of(predefinedIdValue.apply(id), predefinedIdValue.apply(predefinedData.getPredefinedParent(id))))
                .collect(Collectors.toList())
        );
    }

    /**
     * One row per distinct value of the old object's separators, or one row without columns if it has none.
     */
    public static Query createInitPDQuery(MdObjectWithPredefined oldMdObject) {
        List<SeparatorInfo> separators = oldMdObject.entity().getSeparators();
        // With no separators the query selects no columns from a single fixed row, so the result
        // has exactly one row rather than zero.
        if (separators.isEmpty()) {
            return Queries.select(List.of(), new FixedData(List.of(), List.of(List.of())));
        }
        // A fresh reference so that this query's source is its own instance of the entity.
        FromEntityReference source = oldMdObject.createEntityReference();
        // Each separator becomes a column named after its attribute; DISTINCT leaves one row per
        // separator combination, e.g. stored values 1, 1 and 2 give two rows.
        return Queries.selectDistinct(separators.stream()
            .map(SeparatorInfo::getAttribute)
            .map(attribute -> Queries.column(attribute.getName(), Expressions.attribute(source, attribute)))
            .collect(Collectors.toList()), source);
    }
}
