/*
 * Holds the inputs for one SQL query request: a dialect, a set of PDP decisions, a flag for
 * excluding indeterminate results, the attributes to select, two attribute-to-values maps and a
 * transaction id. Both constructors copy what they are given. Each attribute is rebuilt from its
 * category, id, datatype and issuer, each value list goes into a new ArrayList, and decisions go
 * into a new HashSet, so later edits to the caller's collections do not reach this request. Null
 * selection or map arguments become empty collections. The deprecated API converts decisions
 * between strings and ARQPDPDecision values.
 */
package com.alvivik.sdk.arq.sql.context;

import com.alvivik.sdk.arq.context.ARQPDPDecision;
import com.alvivik.sdk.arq.context.NamedAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ArqSqlRequest {
    private String dialect;
    /**
     * Held as a set, so a decision given more than once is stored only once.
     */
    private Set<ARQPDPDecision> pdpDecisions;
    private Map<NamedAttribute, List<String>> whereMap;
    private Map<NamedAttribute, List<String>> providedMap;
    private Set<NamedAttribute> selectAttributes;
    private boolean excludeIndet;
    private String transactionId;

    /**
     * @deprecated Using string representation of ARQPDPDecision is not recommended. Use the new constructor with the
     * ARQPDPDecision enum directly
     */
    @Deprecated
    public ArqSqlRequest(String dialect, List<String> pdpDecisions, boolean excludeIndet, Set<NamedAttribute> selectAttributes,
            Map<NamedAttribute, List<String>> whereMap, Map<NamedAttribute, List<String>> providedMap, String transactionId) {
    	this.dialect = dialect;
    	this.excludeIndet = excludeIndet;

    	// Starts empty, so a null list leaves no decisions instead of a null field.
    	this.pdpDecisions = new HashSet<>();
    	if (pdpDecisions != null) {
	    	for (String pdpDecision : pdpDecisions) {
	    		try {
	    			// valueOf matches enum constant names exactly and case-sensitively. An unknown
	    			// name is rethrown as a RuntimeException that names the bad string. A null
	    			// element throws NullPointerException, which this catch does not handle.
	    			this.pdpDecisions.add(ARQPDPDecision.valueOf(pdpDecision));
	    		} catch (IllegalArgumentException iae) {
	    			throw new RuntimeException(pdpDecision + " is not a valid PDP decision", iae);
	    		}
	    	}
    	}

    	this.selectAttributes = new HashSet<>();
    	if (selectAttributes != null) {
	    	for (NamedAttribute namedAttribute : selectAttributes) {
	    		// Rebuilds each attribute from its four parts so the request keeps its own
	    		// instances instead of sharing the caller's.
	    		this.selectAttributes.add(new NamedAttribute(namedAttribute.getCategory(), namedAttribute.getAttributeId(),
	    				namedAttribute.getDatatype(), namedAttribute.getIssuer()));
	    	}
    	}

    	this.whereMap = new HashMap<>();
    	NamedAttribute key = null;
    	if (whereMap != null) {
	    	for (Entry<NamedAttribute, List<String>> whereMapEntry : whereMap.entrySet()) {
	        	NamedAttribute namedAttribute = whereMapEntry.getKey();
	    		key = new NamedAttribute(namedAttribute.getCategory(), namedAttribute.getAttributeId(),
	    				namedAttribute.getDatatype(), namedAttribute.getIssuer());
	    		// Copies the value list so later edits to the caller's list leave this request
	    		// unchanged. A null value list throws NullPointerException from the ArrayList
	    		// constructor.
	    		this.whereMap.put(key, new ArrayList<>(whereMapEntry.getValue()));
	    	}
    	}

    	this.providedMap = new HashMap<>();
    	if (providedMap != null) {
	    	for (Entry<NamedAttribute, List<String>> providedMapEntry : providedMap.entrySet()) {
	    		NamedAttribute namedAttribute = providedMapEntry.getKey();
	    		key = new NamedAttribute(namedAttribute.getCategory(), namedAttribute.getAttributeId(),
	    				namedAttribute.getDatatype(), namedAttribute.getIssuer());
	    		// Same copying rule as the where map: a new key object and a new list, and a null
	    		// value list is rejected.
	    		this.providedMap.put(key, new ArrayList<>(providedMapEntry.getValue()));
	    	}
    	}

    	this.transactionId = transactionId;
    }

    /**
     * 
     * @param dialect sql dialect  
     * @param pdpDecisions ARQPDPDecision
     * @param excludeIndet whether to exclude indeterminant results from the query
     * @param selectAttributes list of attributes to track in SQL query
     * @param whereMap map of attributes and values to compare to in SQL query
     * @param providedMap map of attributes and values to exclude in SQL query
     * @param transactionId the transaction id
     */
    public ArqSqlRequest(String dialect, Set<ARQPDPDecision> pdpDecisions, boolean excludeIndet, Set<NamedAttribute> selectAttributes,
            Map<NamedAttribute, List<String>> whereMap, Map<NamedAttribute, List<String>> providedMap, String transactionId) {
    	this.dialect          = dialect;
    	this.excludeIndet     = excludeIndet;

    	this.pdpDecisions     = new HashSet<>();
    	// Unlike the deprecated constructor, this one does not guard against null, so callers must
    	// pass a set, even an empty one, or addAll throws NullPointerException.
    	this.pdpDecisions.addAll(pdpDecisions);

    	this.selectAttributes = new HashSet<>();
    	if (selectAttributes != null) {
	    	for (NamedAttribute namedAttribute : selectAttributes) {
	    		this.selectAttributes.add(new NamedAttribute(namedAttribute.getCategory(), namedAttribute.getAttributeId(),
	    				namedAttribute.getDatatype(), namedAttribute.getIssuer()));
	    	}
    	}

    	this.whereMap = new HashMap<>();
    	NamedAttribute key = null;
    	if (whereMap != null) {
		    for (Entry<NamedAttribute, List<String>> whereMapEntry : whereMap.entrySet()) {
		    	NamedAttribute namedAttribute = whereMapEntry.getKey();
		    	key = new NamedAttribute(namedAttribute.getCategory(), namedAttribute.getAttributeId(), namedAttribute.getDatatype(),
		    			namedAttribute.getIssuer());
		    	this.whereMap.put(key, new ArrayList<>(whereMapEntry.getValue()));
		    }
    	}

    	this.providedMap = new HashMap<>();
    	if (providedMap != null) {
	    	for (Entry<NamedAttribute, List<String>> providedMapEntry : providedMap.entrySet()) {
	    		NamedAttribute namedAttribute = providedMapEntry.getKey();
	    		key = new NamedAttribute(namedAttribute.getCategory(), namedAttribute.getAttributeId(),
	    				namedAttribute.getDatatype(), namedAttribute.getIssuer());
	    		this.providedMap.put(key, new ArrayList<>(providedMapEntry.getValue()));
	    	}
    	}

    	this.transactionId    = transactionId;
    }

    /**
     * @deprecated Using string representation of ARQPDPDecision is not recommended. Use .getDecisions() instead
     * @return list of ARQPDPDecision as strings
     */
    @Deprecated
    public List<String> getPdpDecisions() {
    	// Converts each held decision with getDecisionString. The order follows HashSet iteration
    	// and is not fixed, and an empty set gives an empty list.
    	List<String> pdpDecisions = new ArrayList<>();
    	for (ARQPDPDecision decision : this.pdpDecisions) {
    		pdpDecisions.add(decision.getDecisionString());
    	}
        return pdpDecisions;
    }

    public Set<ARQPDPDecision> getDecisions() {
        // Returns the held set itself, not a copy, so changes made through it alter this request.
        return this.pdpDecisions;
    }

    public String getDialect() {
        return dialect;
    }

    public boolean isExcludeIndet() {
        return excludeIndet;
    }

    public Set<NamedAttribute> getSelectAttributes() {
        // Like getDecisions, this and the map getters below hand out the held collections
        // directly.
        return selectAttributes;
    }

    public Map<NamedAttribute, List<String>> getWhereMap() {
        return whereMap;
    }

    public Map<NamedAttribute, List<String>> getProvidedMap() {
        return providedMap;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
