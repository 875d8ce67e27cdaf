/*
 * Lists the four decision outcomes, each carrying a fixed string that getDecisionString returns.
 */
package com.alvivik.sdk.arq.context;

public enum ARQPDPDecision {
	PERMIT("PERMIT"),
	DENY("DENY"),
	INDETERMINATE("INDETERMINATE"),
	/**
	 * Its string has no underscore, so it differs from the constant's name().
	 */
	NOT_APPLICABLE("NOTAPPLICABLE");
	
	
	private String decisionString;
	
	private ARQPDPDecision(String decisionString) {
		this.decisionString = decisionString;
	}
	
	public String getDecisionString() {
		return this.decisionString;
	}

}
