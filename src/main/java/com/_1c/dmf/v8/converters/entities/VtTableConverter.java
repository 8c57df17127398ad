/*
 * Turns a new-model entity that has the VT_TABLE parameter into a row source read from its
 * matching entity in the old model, matched by MD_OBJECT_ID within the same extension zone.
 * getConvertCondition picks which entities this converter takes. getValidator then checks their
 * structure against the old counterpart. createRowSources builds one row source from that
 * counterpart.
 */
package com._1c.dmf.v8.converters.entities;

import static com._1c.dmf.comparator.predicates.CommonPredicates.and;
import static com._1c.dmf.comparator.predicates.CommonPredicates.eq;
import static com._1c.dmf.comparator.predicates.CommonPredicates.has;
import static com._1c.dmf.comparator.predicates.CommonPredicates.hasItem;
import static com._1c.dmf.comparator.predicates.CommonPredicates.hasParent;
import static com._1c.dmf.comparator.predicates.CommonPredicates.if_;
import static com._1c.dmf.comparator.predicates.CommonPredicates.not;
import static com._1c.dmf.comparator.predicates.CommonPredicates.parent;
import static com._1c.dmf.comparator.predicates.CommonPredicates.then;
import static com._1c.dmf.v8.converters.entities.Correlations.oldMdObject;
import static com._1c.dmf.v8.converters.entities.Correlations.parent;

import com._1c.dmf.comparator.IEntityComparisonContext;
import com._1c.dmf.comparator.IEntityConverter;
import com._1c.dmf.comparator.predicates.INewEntityParameterHolder;
import com._1c.dmf.comparator.predicates.IPredicate;
import com._1c.dmf.comparator.predicates.IRowSourceParameterHolder;
import com._1c.dmf.v8.converters.entities.parameterholders.ParameterHolders;
import com._1c.dmf.v8.converters.parameters.Parameters;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class VtTableConverter implements IEntityConverter {
    @Override
    public IPredicate<? super INewEntityParameterHolder, ? super IEntityComparisonContext> getConvertCondition() {
        // Accepts only entities that have VT_TABLE and MD_OBJECT_ID and whose MD_OBJECT_ID already
        // exists in the old model. Correlations.oldMdObjectOrNull throws IllegalArgumentException
        // when MD_OBJECT_ID is absent, so the has(MD_OBJECT_ID) test sits next to the
        // isNewMdObject test.
        return and(
            has(Parameters.VT_TABLE),
            has(Parameters.MD_OBJECT_ID),
            not(Correlations.isNewMdObject())
        );
    }

    @Override
    public IPredicate<? super INewEntityParameterHolder, ? super IEntityComparisonContext> getValidator() {
        // The entity needs a parent with MD_OBJECT_ID and an item with VT_TABLE_LINE_NO. If an old
        // counterpart exists, it must also have VT_TABLE and such an item, and the new parent's
        // MD_OBJECT_ID must equal the old counterpart's parent's. The if_ guard matters because
        // the pointer form of oldMdObject reads its value through Correlations.oldMdObject, which
        // throws NoSuchElementException when there is no counterpart.
        return and(
            hasParent(),
            parent(
                has(Parameters.MD_OBJECT_ID)
            ),
            hasItem(
                has(Parameters.VT_TABLE_LINE_NO)
            ),
            if_(
                not(Correlations.isNewMdObject()),
                then(
                    and(
                        oldMdObject(
                            and(
                                has(Parameters.VT_TABLE),
                                hasItem(
                                    has(Parameters.VT_TABLE_LINE_NO)
                                )
                            )
                        ),
                        eq(
                            parent(Parameters.MD_OBJECT_ID),
                            oldMdObject(
                                parent(Parameters.MD_OBJECT_ID)
                            )
                        )
                    )
                )
            )
        );
    }

    @Override
    public Collection<IRowSourceParameterHolder> createRowSources(
        IEntityComparisonContext context,
        INewEntityParameterHolder entity
    ) {
        // Correlations.oldMdObject throws NoSuchElementException if no old entity matches, which
        // the convert condition already rules out. The list always holds exactly one source.
        return ImmutableList.of(
            ParameterHolders.fromEntity(
                Correlations.oldMdObject(context, entity)
            )
        );
    }
}
