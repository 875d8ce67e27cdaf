/*
 * Builds a partial bag attribute from a schema Bag. It wraps each child element as a
 * PartialAttributeValue and passes the bag's data type and the collected values to
 * PartialBagAttribute. Attribute values go through AttributeValueImpl.unmarshal, and other
 * expressions go through ApplyImpl.convertToExpression.
 */
package com.alvivik.sdk.arq.raw.context.elements;

import com.alvivik.schema.arq.xacml3._1.AttributeValueType;
import com.alvivik.schema.arq.xacml3._1.BagType;
import com.alvivik.schema.arq.xacml3._1.ExpressionType;
import com.alvivik.xacml.ProcessingException;
import com.alvivik.xacml.reqresp.impl.constraints.PartialAttributeValue;
import com.alvivik.xacml.reqresp.impl.constraints.PartialBagAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBElement;

public class BagTypeImpl extends PartialBagAttribute {

	public BagTypeImpl(BagType bagType) throws ProcessingException {
		super(	bagType.getDataType(),
				convertToAttributeValues(bagType.getExpressions()) );

	}

	/**
	 * Children keep their document order. A null or empty list gives an empty collection, and null
	 * JAXB values are skipped. AttributeValueType is tested before ExpressionType, so an element
	 * matching both is unmarshalled as a plain value.
	 */
	private static Collection<PartialAttributeValue> convertToAttributeValues(List<JAXBElement<?>> expressions) {
		Collection<PartialAttributeValue> partialAttributeValues = new ArrayList<PartialAttributeValue>();
		PartialAttributeValue partialAttributeValue = null;
		if (expressions!=null && expressions.size()>0){
			for(JAXBElement<?> expression:expressions){
				Object object = expression.getValue();
				if (object!=null){
					if (object instanceof AttributeValueType){
						AttributeValueType attributeValueType = (AttributeValueType) object;
						partialAttributeValue = new PartialAttributeValue(AttributeValueImpl.unmarshal(attributeValueType));
					} else if (object instanceof ExpressionType){
						ExpressionType expressionType = (ExpressionType) object;
						partialAttributeValue = new PartialAttributeValue(ApplyImpl.convertToExpression(expressionType));
					} else {
						throw new RuntimeException("Invalid Element in ArqResponse : "
								+object.getClass()
								+" : ["
								+object.toString()
								+"]");
					}
					partialAttributeValues.add(partialAttributeValue);
				}
			}
		}
		return partialAttributeValues;
	}

}
