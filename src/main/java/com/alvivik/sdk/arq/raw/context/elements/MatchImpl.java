/*
 * Converts a schema Match into a TargetMatch built from the match id, one attribute designator or
 * selector, and the attribute value produced by AttributeValueImpl.unmarshal. fetchExpression
 * picks which attribute reference the match reads.
 */
package com.alvivik.sdk.arq.raw.context.elements;

import com.alvivik.schema.arq.xacml3._1.AttributeDesignatorType;
import com.alvivik.schema.arq.xacml3._1.AttributeSelectorType;
import com.alvivik.schema.arq.xacml3._1.Match;
import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.finder.impl.XACMLNamespaceContext;
import com.alvivik.xacml.reqresp.impl.constraints.AttributeDesignator;
import com.alvivik.xacml.reqresp.impl.constraints.AttributeSelector;
import com.alvivik.xacml.reqresp.impl.constraints.TargetMatch;

public class MatchImpl extends TargetMatch {

	public MatchImpl(Match match) {
		// 3 = XACML 3.0
		super(	match.getMatchId(),
				fetchExpression(match),
				AttributeValueImpl.unmarshal(match.getAttributeValue()),
				3,
				"");
	}

	/**
	 * A designator takes precedence over a selector when both are present, and a Match with
	 * neither throws a RuntimeException that names the Match. Each branch builds the same engine
	 * objects as the matching branches in ApplyImpl.convertToExpression.
	 */
	private static Expression fetchExpression(Match match) {
		AttributeDesignatorType attributeDesignator = match.getAttributeDesignator();
		if (attributeDesignator!=null){
			return new AttributeDesignator(	attributeDesignator.getCategory(),
											attributeDesignator.getDataType(),
											attributeDesignator.getAttributeId(),
											attributeDesignator.isMustBePresent(),
											attributeDesignator.getIssuer());
		} else if (match.getAttributeSelector()!=null){
			AttributeSelectorType attributeSelector = match.getAttributeSelector();
			return new AttributeSelector(attributeSelector.getDataType(),
							attributeSelector.getPath(),
							XACMLNamespaceContext.getEmptyInstance(),
							attributeSelector.isMustBePresent(),
							"http://www.w3.org/TR/1999/REC-xpath-19991116",
							attributeSelector.getCategory(),
							attributeSelector.getContextSelectorId(),
							3);
		} else {
			throw new RuntimeException("Invalid Element in ArqResponse : "
					+match.getClass()
					+" : ["
					+match.toString()
					+"]");
		}
	}

}
