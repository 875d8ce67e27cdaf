package com.alvivik.sdk.arq.raw.context;

import com.alvivik.sdk.arq.context.ARQPDPDecision;
import com.alvivik.sdk.arq.context.NamedAttribute;
import com.alvivik.sdk.arq.raw.context.elements.KnownAttributeValue;

import java.util.HashSet;
import java.util.Set;

/**
 * An instance of this class should be used when the client want to interact with
 * the ARQ SDKs explicitly specifying which attributes to include in the reduced request.
 * <strong>The use of this class should be avoided</strong>. Use this class only if you know what you're doing.
 */
public class ArqRawRequest {
	/**
	 * The list of open categories
	 */
	private Set<String> openCategories;
	
	/**
	 * The list of attribute values that are known to the client beforehand.
	 */
	private Set<KnownAttributeValue> knownAttributeValues;	
	
	/**
	 * The list of resolved attribute values that the client wants to include in the reduced request
	 */
	private Set<NamedAttribute> resolvedAttributes;
	
	/**
	 * A list PDP decisions. The request will be reduced only for the PDP decisions that are specified in this list
	 */
	private Set<ARQPDPDecision> decisions;
	
	/**
	 * The ID of the transaction. This is to help you correlate the API request with the ARQ Web Service call
	 */
	private String transactionId;	
	
	/**
	 * Use this field to reflect the type of extended information that should be added 
	 * to the ARQ Response's context.
	 */
	private PolicyContextType policyContextType = PolicyContextType.NONE;
	
	/**
	 * A flag that indicates whether to exclude indets / errors
	 */
	private boolean excludeIndet = true;	
	
	
	public ArqRawRequest(Set<String> openCategories,
			Set<KnownAttributeValue> knownAttributeValues, Set<NamedAttribute> resolvedAttributes,
			Set<ARQPDPDecision> pdpDecisions,
			boolean excludeIndet, PolicyContextType policyContextType,
			String transactionId
			) {
		// Each set is copied into a new HashSet, so later changes to the builder's or caller's
		// sets do not reach this request. A null set throws NullPointerException from addAll.
		this.openCategories = new HashSet<String>();
		this.openCategories.addAll(openCategories);
		this.resolvedAttributes = new HashSet<NamedAttribute>();
		this.resolvedAttributes.addAll(resolvedAttributes);
		this.knownAttributeValues = new HashSet<KnownAttributeValue>();
		this.knownAttributeValues.addAll(knownAttributeValues);
		decisions = new HashSet<ARQPDPDecision>();
		decisions.addAll(pdpDecisions);
		this.excludeIndet = excludeIndet;
		// The context type and the transaction ID are stored as given and may be null.
		this.policyContextType = policyContextType;
		this.transactionId = transactionId;
	}
	
	/**
	 * Returns the list of PDP decisions present in the raw request
	 * 
	 * @deprecated Use {@link #getDecisions()} instead
	 * @return The list of PDP decisions present in the raw request
	 */
	@Deprecated
	public Set<String> getPdpDecisions() {
		// A fresh set is built on every call, so changes to the result do not affect the request.
		Set<String> pdpDecisions = new HashSet<String>();
		for (ARQPDPDecision decision: decisions) {
			pdpDecisions.add(decision.getDecisionString());
		}
		return pdpDecisions;
	}	
	/**
	 * Returns the held set itself, not a copy, so changes made through it change this request. The
	 * other set getters behave the same way.
	 */
	public Set<ARQPDPDecision> getDecisions() {
		return decisions;
	}
	public boolean isExcludeIndet() {
		return excludeIndet;
	}
	public String getTransactionId() {
		return transactionId;
	}	
	public Set<String> getOpenCategories() {
		return openCategories;
	}
	public Set<NamedAttribute> getResolvedAttributes() {
		return resolvedAttributes;
	}

	public PolicyContextType getPolicyContext() {
		return policyContextType;
	}
	
	/**
	 * Returns the context type string.
	 * The getPolicyContext() method should be used instead
	 * @return The context type string
	 * @deprecated Use {@link #getPolicyContext()} instead
	 */
	@Deprecated
	public String getPolicyContextType() {
		// Throws NullPointerException if the request was built with a null context type.
		return policyContextType.getPolicyContextString();
	}
	public Set<KnownAttributeValue> getKnownAttributeValues() {
		return knownAttributeValues;
	}	
	
}
