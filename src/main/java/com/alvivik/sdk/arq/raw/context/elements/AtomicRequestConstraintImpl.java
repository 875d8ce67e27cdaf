/*
 * Holds one atomic constraint from a response: the set of extended boolean outcomes it allows, the
 * match or expression it concerns, and a policy context string. The constructor converts both
 * schema objects once, the getters return those stored conversions, and accept hands the object to
 * a visitor.
 */
package com.alvivik.sdk.arq.raw.context.elements;

import com.alvivik.arq.api.exception.ARQException;
import com.alvivik.arq.response.api.ARQResultVisitor;
import com.alvivik.arq.response.api.AtomicRequestConstraint;
import com.alvivik.arq.response.api.ExtendedBoolean;
import com.alvivik.schema.arq.xacml3._1.ApplyType;
import com.alvivik.schema.arq.xacml3._1.ExtendedBooleanSetType;
import com.alvivik.schema.arq.xacml3._1.Match;
import com.alvivik.xacml.constraints.MatchOrExpression;

import java.util.EnumSet;

public class AtomicRequestConstraintImpl implements AtomicRequestConstraint {

	private EnumSet<ExtendedBoolean> valueSet;
	private MatchOrExpression matchOrExpression;
	private String policyContext;

	public AtomicRequestConstraintImpl(ExtendedBooleanSetType valueSet, com.alvivik.schema.arq.xacml3._1.MatchOrExpression matchOrExpression, String policyContext) {
		this.valueSet = convertValueSet(valueSet);
		this.matchOrExpression = convertMatchOrExpression(matchOrExpression);
		this.policyContext = policyContext;
	}

	/**
	 * A null input yields null. Otherwise the string from value() is first looked up as an
	 * ExtendedBoolean name, which gives a one-element set. When valueOf rejects it, the set starts
	 * as all three outcomes and one is removed for the NOT constants, so NOTTRUE gives {FALSE,
	 * INDET}. Any other rejected constant keeps all three.
	 */
	private EnumSet<ExtendedBoolean> convertValueSet(ExtendedBooleanSetType extendedBooleanSet) {
		EnumSet<ExtendedBoolean> enumSet = null;
		if (extendedBooleanSet != null) {
			try {
				enumSet = EnumSet.of(ExtendedBoolean.valueOf(extendedBooleanSet.value()));
			} catch (IllegalArgumentException iae) {
				enumSet = EnumSet.of(ExtendedBoolean.TRUE, ExtendedBoolean.FALSE, ExtendedBoolean.INDET);
				if (extendedBooleanSet == ExtendedBooleanSetType.NOTINDET) {
					enumSet.remove(ExtendedBoolean.INDET);
				} else if (extendedBooleanSet == ExtendedBooleanSetType.NOTTRUE) {
					enumSet.remove(ExtendedBoolean.TRUE);
				} else if (extendedBooleanSet == ExtendedBooleanSetType.NOTFALSE) {
					enumSet.remove(ExtendedBoolean.FALSE);
				}
			}
		}
		return enumSet;
	}

	@Override
	public EnumSet<ExtendedBoolean> getValueSet() {
		return this.valueSet;
	}

	@Override
	public MatchOrExpression getMatchOrExpression() {
		return this.matchOrExpression;
	}

	/**
	 * A Match wins over an Apply when both are set. A null argument gives null, and an argument
	 * with neither set throws.
	 */
	private MatchOrExpression convertMatchOrExpression(com.alvivik.schema.arq.xacml3._1.MatchOrExpression matchOrExpression){
		MatchOrExpression result = null;
		if (matchOrExpression!=null){
			Match match = matchOrExpression.getMatch();
			if (match!=null){
				result = new MatchImpl(match);
			} else if (matchOrExpression.getApply()!=null){
				ApplyType applyType = matchOrExpression.getApply();
				result = new ApplyImpl(applyType);
			} else {
				throw new RuntimeException("Invalid Element in ArqResponse : "
						+matchOrExpression.getClass()
						+" : ["
						+matchOrExpression.toString()
						+"]");
			}
		}
		return result;
	}

	@Override
	public void accept(ARQResultVisitor visitor) throws ARQException {
		// A null visitor is ignored.
		if (visitor != null) {
			visitor.visit(this);
		}
	}

	@Override
	public String getPolicyContext() {
		return this.policyContext;
	}
}
