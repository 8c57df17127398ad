/*
 * Builds row-source holders whose columns carry parameter collections and types, so predicates
 * such as those matching by MD_OBJECT_ID can work on columns. fromEntity gives one column per
 * entity item, read from a fresh entity reference. fromQuery wraps a query and gives each column
 * either the parameters and types of the holder item with its name, or parameters from a map built
 * by toAdditionalParametersMap. Both finish in rowSource, which hands back the source and the
 * column list exactly as given.
 */
package com._1c.dmf.v8.converters.entities.parameterholders;

import com._1c.dmf.comparator.predicates.IAttributeParameterHolder;
import com._1c.dmf.comparator.predicates.IColumnParameterHolder;
import com._1c.dmf.comparator.predicates.IEntityParameterHolder;
import com._1c.dmf.comparator.predicates.IRowSourceParameterHolder;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.configuration.ParameterCollection;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.Types;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.query.Query;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.QueryRowSource;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.model.rowsources.RowSources;

import java.util.List;
import java.util.Map;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Row sources with the parameters of their columns.
 */
public final class ParameterHolders {
    private ParameterHolders() {
    }

    /**
     * All rows of the entity; each column carries its attribute's parameters.
     */
    public static IRowSourceParameterHolder fromEntity(IEntityParameterHolder entity) {
        // One reference per call, shared by every column expression, so all columns refer to the
        // same instance of the entity in the row source.
        FromEntityReference source = new FromEntityReference(entity.getEntity());
        return rowSource(source, entity.getItems()
            .map(item -> new Column(item.getName(), Expressions.attribute(source, item.getAttribute()),
                item.getParameters(), item.getAttribute().getTypes()))
            .collect(Collectors.toList()));
    }

    /**
     * The rows of the query. A column named like an item of the holder carries that item's parameters,
     * any other the additional parameters of its name.
     */
    public static IRowSourceParameterHolder fromQuery(IEntityParameterHolder holder, Query query,
                                                      Map<String, ParameterCollection> additionalParameters) {
        // Column expressions are taken from this query source, never from the entity.
        QueryRowSource source = RowSources.fromQuery(query);
        return rowSource(source, query.getColumns().stream().map(column -> {
            // Matching is by exact column name; a name with no item gives null.
            IAttributeParameterHolder item = holder.getItemByName(column.getName());
            Expression expression = Expressions.column(source, column.getName());
            // E.g. column Value with an item gets that item's parameters and types; column Extra
            // absent from the map gets an empty ParameterCollection and an empty Types.
            return item != null
                ? new Column(column.getName(), expression, item.getParameters(), item.getAttribute().getTypes())
                : new Column(column.getName(), expression,
                    additionalParameters.getOrDefault(column.getName(), ParameterCollection.of()), new Types());
        }).collect(Collectors.toList()));
    }

    /**
     * Collects attributes to a map of the attribute's name to the parameters that the model holds for it.
     */
    public static Collector<Attribute, ?, Map<String, ParameterCollection>> toAdditionalParametersMap(
        ConfigurationModel configurationModel
    ) {
        // Collectors.toMap throws IllegalStateException when two attributes share a name, so the
        // attributes passed in must have distinct names.
        return Collectors.toMap(Attribute::getName, configurationModel::getParameters);
    }

    private static IRowSourceParameterHolder rowSource(RowSource source, List<IColumnParameterHolder> columns) {
        // The returned holder exposes the given list itself, so later changes to that list show
        // through getColumns.
        return new IRowSourceParameterHolder() {
            @Override
            public RowSource getRowSource() {
                return source;
            }

            @Override
            public List<IColumnParameterHolder> getColumns() {
                return columns;
            }
        };
    }

    /**
     * A column whose name, expression, parameters and types are fixed at construction.
     */
    private static class Column implements IColumnParameterHolder {
        private final String name;
        private final Expression expression;
        private final ParameterCollection parameters;
        private final Types types;

        Column(String name, Expression expression, ParameterCollection parameters, Types types) {
            this.name = name;
            this.expression = expression;
            this.parameters = parameters;
            this.types = types;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Expression getExpression() {
            return expression;
        }

        @Override
        public ParameterCollection getParameters() {
            return parameters;
        }

        @Override
        public Types getTypes() {
            return types;
        }

        @Override
        public String toString() {
            // E.g. a column named Value shows as Value followed by the string form of its
            // parameter collection.
            return name + " " + parameters;
        }
    }
}
