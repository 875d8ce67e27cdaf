/*
 * Three policy-context kinds, each carrying an upper-case string equal to its name.
 */
package com.alvivik.sdk.arq.raw.context;

public enum PolicyContextType {
	NONE("NONE"), 
	TIP("TIP"), 
	PATH("PATH");
	
	private String policyContext;

	PolicyContextType(String policyContext) {
		this.policyContext = policyContext;
	}	

	public String getPolicyContextString() {
		return policyContext;
	}	
	
}
