/*
 * Turns a parsed Apply element into the engine's Apply expression by converting each child element
 * into an Expression. The constructor passes the function id, the converted arguments and the
 * description to the Apply superclass. convertToExpressions walks the JAXB-wrapped children, and
 * convertToExpression dispatches on each child's runtime type. A nested Apply child builds another
 * ApplyImpl, so the conversion recurses through the whole expression tree; BagTypeImpl reuses the
 * same dispatch for its expression children.
 */
package com.alvivik.sdk.arq.raw.context.elements;

import com.alvivik.schema.arq.xacml3._1.ApplyType;
import com.alvivik.schema.arq.xacml3._1.AttributeDesignatorType;
import com.alvivik.schema.arq.xacml3._1.AttributeSelectorType;
import com.alvivik.schema.arq.xacml3._1.AttributeValueType;
import com.alvivik.schema.arq.xacml3._1.BagType;
import com.alvivik.schema.arq.xacml3._1.FunctionType;
import com.alvivik.schema.arq.xacml3._1.IndeterminateExpressionType;
import com.alvivik.xacml.ProcessingException;
import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.finder.impl.XACMLNamespaceContext;
import com.alvivik.xacml.reqresp.impl.constraints.Apply;
import com.alvivik.xacml.reqresp.impl.constraints.AttributeDesignator;
import com.alvivik.xacml.reqresp.impl.constraints.AttributeSelector;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

public class ApplyImpl extends Apply {

	public ApplyImpl(ApplyType anApply) {
		// 3 = XACML 3.0
		super(	anApply.getFunctionId(),
				convertToExpressions(anApply.getExpressions()),
				3,
				anApply.getDescription());
	}

	/**
	 * Returns a new list in the children's order. A null or empty input gives an empty list, and
	 * children whose JAXB value is null are dropped rather than converted.
	 */
	private static List<? extends Expression> convertToExpressions(List<JAXBElement<?>> expressions) {
		List<Expression> returnExpressionList = new ArrayList<Expression>();
		if (expressions!=null && expressions.size()>0){
			for(JAXBElement<?> expression:expressions){
				Object object = expression.getValue();
				if (object!=null){
					returnExpressionList.add(convertToExpression(object));
				}
			}
		}
		return returnExpressionList;
	}

	/**
	 * Picks the wrapper by instanceof tests in a fixed order, and each branch either assigns
	 * expression or throws, so the result is never null. A null argument fails every test and
	 * reaches the else branch, where object.getClass() throws NullPointerException;
	 * convertToExpressions filters out nulls before calling here.
	 */
	public static Expression convertToExpression(Object object) {
		Expression expression = null;
		if (object instanceof IndeterminateExpressionType){
			IndeterminateExpressionType indeterminateExpression = (IndeterminateExpressionType)object;
			expression = new IndeterminateExpressionImpl(indeterminateExpression);
		} else if (object instanceof AttributeDesignatorType){
			AttributeDesignatorType attributeDesignator = (AttributeDesignatorType) object;
			expression = new AttributeDesignator(	attributeDesignator.getCategory(),
					attributeDesignator.getDataType(),
					attributeDesignator.getAttributeId(),
					attributeDesignator.isMustBePresent(),
					attributeDesignator.getIssuer());
		} else if (object instanceof AttributeSelectorType){
			AttributeSelectorType attributeSelector = (AttributeSelectorType) object;
			expression = new AttributeSelector(attributeSelector.getDataType(),
					attributeSelector.getPath(),
					XACMLNamespaceContext.getEmptyInstance(),
					attributeSelector.isMustBePresent(),
					"http://www.w3.org/TR/1999/REC-xpath-19991116",
					attributeSelector.getCategory(),
					attributeSelector.getContextSelectorId(),
					3);
		} else if (object instanceof AttributeValueType){
			AttributeValueType attributeValue = (AttributeValueType) object;
			expression = AttributeValueImpl.unmarshal(attributeValue);
		} else if (object instanceof FunctionType){
			FunctionType function = (FunctionType) object;
			expression = new FunctionElementImpl(function);
		} else if (object instanceof ApplyType){
			ApplyType apply = (ApplyType) object;
			// Recursion point: the new ApplyImpl converts its own children through
			// convertToExpressions before this returns.
			expression = new ApplyImpl(apply);
		} else if (object instanceof BagType){
			BagType bagType = (BagType) object;
			try {
				expression = new BagTypeImpl(bagType);
			} catch (ProcessingException e) {
				// BagTypeImpl's constructor declares ProcessingException, but this method declares
				// no checked exceptions, so the failure is rethrown unchecked with the cause kept.
				throw new RuntimeException(e);
			}
		} else {
			throw new RuntimeException("Invalid Element in ArqResponse : "
					+object.getClass()
					+" : ["
					+object.toString()
					+"]");
		}
		return expression;
	}

}
