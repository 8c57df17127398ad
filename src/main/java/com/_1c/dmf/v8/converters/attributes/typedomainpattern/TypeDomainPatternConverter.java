/*
 * Converts an attribute of a chart-of-characteristic-types type, stored as a single binary type
 * with a type domain pattern, when its correlated source pattern is not a subset of the new one.
 * Values that still fit are left alone. After validating the new attribute and its source, the
 * source value is passed through a pattern-aware function that yields the new binary type.
 */
package com._1c.dmf.v8.converters.attributes.typedomainpattern;

import com._1c.dmf.comparator.ConverterPriority;
import com._1c.dmf.comparator.IAttributeComparisonContext;
import com._1c.dmf.comparator.IAttributeConverter;
import com._1c.dmf.comparator.IComparisonContext;
import com._1c.dmf.comparator.predicates.CommonPredicates;
import com._1c.dmf.comparator.predicates.IExpressionAssingable;
import com._1c.dmf.comparator.predicates.INewAttributeParameterHolder;
import com._1c.dmf.comparator.predicates.IPredicate;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.v8.converters.attributes.Correlations;
import com._1c.dmf.v8.converters.common.TypeDomainPatternPredicates;
import com._1c.dmf.v8.converters.parameters.Parameters;

import javax.annotation.Nullable;

public class TypeDomainPatternConverter implements IAttributeConverter {

	@SuppressWarnings("unchecked")
	@Override
	public IPredicate<? super INewAttributeParameterHolder, ? super IAttributeComparisonContext> getConvertCondition() {		
		return CommonPredicates.and(
				CommonPredicates.has(Parameters.CHART_OF_CHARACTERISTIC_TYPES_TYPE),
				Correlations.presentInSource(),
				CommonPredicates.not(TypeDomainPatternPredicates.isSubset(
						Correlations.fromSource(Parameters.TYPE_DOMAIN_PATTERN), Parameters.TYPE_DOMAIN_PATTERN)));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public IPredicate<? super INewAttributeParameterHolder, ? super IAttributeComparisonContext> getValidator() {
		// The single-binary check is also applied to the source attribute through
		// Correlations.fromSource. A source with another storage type fails validation even when
		// the new attribute passes.
		return CommonPredicates.and(
				CommonPredicates.has(Parameters.TYPE_DOMAIN_PATTERN),
				checkType(),
				Correlations.fromSource(CommonPredicates.and(
						CommonPredicates.has(Parameters.CHART_OF_CHARACTERISTIC_TYPES_TYPE),
						CommonPredicates.has(Parameters.TYPE_DOMAIN_PATTERN),
						
						checkType())));
	}
	
	@SuppressWarnings("unchecked")
	private IPredicate<IExpressionAssingable, IComparisonContext> checkType() {	
		// Both conditions are combined: the attribute must have exactly one type, and that type
		// must be binary.
		return CommonPredicates.and(
				CommonPredicates.<IComparisonContext>types().isSingleType(),
				CommonPredicates.<IComparisonContext>types().hasType(DataTypeKind.BINARY));
	}
	
	@Override
	public ConverterPriority getPriority() {
		return ConverterPriority.SECONDARY;
	}
	
	@Override
	public Expression getConvertExpression(
			IAttributeComparisonContext context, 
			@Nullable Expression argument, 
			INewAttributeParameterHolder attr) {
		// The input value comes from the correlated source attribute's expression. The new pattern
		// is read from context and attribute and handed to the converter function.
		return Expressions.function(attr.getTypes().getType(DataTypeKind.BINARY), false,
				new TypeDomainPatternConverterFunction(Parameters.TYPE_DOMAIN_PATTERN.value(context, attr)),
				Correlations.fromSource(context, attr).getExpression());
	}	
}
