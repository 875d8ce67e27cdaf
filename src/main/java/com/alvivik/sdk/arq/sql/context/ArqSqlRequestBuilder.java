package com.alvivik.sdk.arq.sql.context;

import com.alvivik.sdk.arq.context.ARQPDPDecision;
import com.alvivik.sdk.arq.context.NamedAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fluent builder for ArqSqlRequest. All collections start empty, and indeterminate results are
 * excluded unless told otherwise. build() lets the constructor copy everything, so the builder can
 * keep changing after a build without affecting requests already built.
 */
public class ArqSqlRequestBuilder {
	private String dialect;
	private Set<ARQPDPDecision> pdpDecisions;
	private Map<NamedAttribute, List<String>> whereMap;
	private Map<NamedAttribute, List<String>> providedMap;
	private Set<NamedAttribute> selectAttributes;
	private boolean excludeIndet = true;
	private String transactionId;

	public ArqSqlRequestBuilder() {
		this.pdpDecisions = new HashSet<>();
		this.whereMap = new HashMap<>();
		this.providedMap = new HashMap<>();
		this.selectAttributes = new HashSet<>();
	}
	
	/**
	 * Adds pdp decisions (Permit, Deny, etc) for user to view
	 *
	 * @param decisions one or more decisions (Permit, Deny, etc)
	 * @return arq sql request builder
	 *
	 * @deprecated instead use forDecisions(ARQPDPDecision ...)
	 */
	@Deprecated
	public ArqSqlRequestBuilder forDecisions(String... decisions) {
	  // A null array is ignored. A null element reaches valueOf, which throws NullPointerException
	  // rather than the wrapped error.
	  if (decisions == null) return this;
	  for (String pdpDecision : decisions) {
	    try {
	      this.pdpDecisions.add(ARQPDPDecision.valueOf(pdpDecision));
	    } catch (IllegalArgumentException iae) {
	      // Names before the invalid one stay added.
	      throw new RuntimeException(pdpDecision + " is not a valid PDP decision", iae);
	    }
	  }
	  return this;
	}
	
	/**
	 * Removes pdp decisions (Permit, Deny, etc) for user to view
	 *
	 * @param decisions one or more decisions (Permit, Deny, etc)
	 * @return arq sql request builder
	 *
	 * @deprecated instead use removePdpDecisions(ARQPDPDecision ...)
	 */
	@Deprecated
	public ArqSqlRequestBuilder removePdpDecisions(String... decisions) {
	  if (decisions == null) return this;
	  for (String pdpDecision : decisions) {
	    try {
	      // Removing a valid decision that was never added is a no-op. An invalid name still
	      // throws.
	      this.pdpDecisions.remove(ARQPDPDecision.valueOf(pdpDecision));
	    } catch (IllegalArgumentException iae) {
	      throw new RuntimeException(pdpDecision + " is not a valid PDP decision", iae);
	    }
	  }
	  return this;
	}

	public ArqSqlRequestBuilder forDecisions(ARQPDPDecision ... decisions) {
      if (decisions == null) return this;
      for (ARQPDPDecision pdpDecision : decisions) {
        this.pdpDecisions.add(pdpDecision);
      }
      return this;
    }
	
	public ArqSqlRequestBuilder removePdpDecisions(ARQPDPDecision ... decisions) {
        if (decisions == null) return this;
        for (ARQPDPDecision pdpDecision : decisions) {
          this.pdpDecisions.remove(pdpDecision);
        }
        return this;
    }

	/**
	 * @param sqlDialect
	 * @return builder
	 */
	public ArqSqlRequestBuilder usingSqlDialect(String sqlDialect) {
		this.dialect = sqlDialect;
		return this;
	}
	
	/**
	 * Whether or not data with indeterminate policy results should be excluded in the SQL query
	 *
	 * @param excludeIndet
	 * @return arq sql request builder
	 */
	public ArqSqlRequestBuilder excludeIndeterminate(Boolean excludeIndet) {
	  // A null Boolean throws NullPointerException on unboxing.
	  this.excludeIndet = excludeIndet;
	  return this;
	}

	/**
	 * @param transactionId
	 * @return builder
	 */
	public ArqSqlRequestBuilder withTransactionId(String transactionId) {
		this.transactionId = transactionId;
		return this;
	}

	/**
	 * Adds a "where" clause to SQL.
	 *
	 * @param attribute named attribute (category, attributeId, issuer, datatype)
	 * @param values list of one or more values used by where clause
	 * @return arq sql request builder
	 */
	public ArqSqlRequestBuilder where(NamedAttribute attribute, String ...values) {
		return addValuesToLocalMap(this.whereMap, attribute, values);
	}
	
	/**
	 * Removes a "where" clause from SQL.
	 *
	 * @param attribute named attribute (category, attributeId, issuer, datatype)
	 * @param values list of one or more values used by where clause
	 * @return arq sql request builder
	 */
	public ArqSqlRequestBuilder removeWhere(NamedAttribute attribute, String ...values) {
	  // Called with no values, this drops the attribute and all of its values.
	  return removeValuesFromLocalMap(this.whereMap, attribute, values);
	}

	/**
	 * Adds an "exclude" clause to SQL.
	 *
	 * @param attribute attribute (category, attributeId, issuer, datatype)
	 * @param values list of one or more values used by where clause
	 * @return arq sql request builder
	 */
	public ArqSqlRequestBuilder provided(NamedAttribute attribute, String ...values) {
		return addValuesToLocalMap(this.providedMap, attribute, values);
	}
	
	/**
	 * Removes an "exclude" clause to SQL.
	 *
	 * @param attribute attribute (category, attributeId, issuer, datatype)
	 * @param values list of one or more values used by where clause
	 * @return arq sql request builder
	 */
	public ArqSqlRequestBuilder removeProvided(NamedAttribute attribute, String ...values) {
	  return removeValuesFromLocalMap(this.providedMap, attribute, values);
	}

	/**
	 * Adds a "select" clause to SQL.
	 *
	 * @param attributes attributes (category, attributeId, issuer, datatype)
	 * @return arq sql request builder
	 */
	public ArqSqlRequestBuilder select(NamedAttribute ... attributes) {
	  if (attributes!=null) {
	      for (NamedAttribute attribute : attributes) {
	          this.selectAttributes.add(attribute);
	      }
	  }
	  return this;
	}
	
	/**
	 * Removes a "select" clause to SQL.
	 *
	 * @param attributes attributes (category, attributeId, issuer, datatype)
	 * @return arq sql request builder
	 */
	public ArqSqlRequestBuilder removeSelect(NamedAttribute... attributes) {
	  if (attributes==null) return this;
	  for (NamedAttribute attribute : attributes) {
	    this.selectAttributes.remove(attribute);
	  }
	  return this;
	}
	
	/**
	 * Builds the ArqSqlRequest Object.
	 *
	 * @return arq sql request
	 */
	public ArqSqlRequest build() {
	  // The constructor copies these collections, so later builder calls do not reach the returned
	  // request.
	  return new ArqSqlRequest(this.dialect,
	                         this.pdpDecisions, 
	                         this.excludeIndet,
	                         this.selectAttributes, 
	                         this.whereMap, 
	                         this.providedMap,
	                         this.transactionId); 
	}
	
	/**
	 * Values are appended to any already held for the attribute, and duplicates are kept. A null
	 * attribute is ignored. An empty values array still registers the attribute with an empty
	 * list.
	 */
	private ArqSqlRequestBuilder addValuesToLocalMap(Map<NamedAttribute, List<String>> localAttributeMap, 
            NamedAttribute attribute, String ...values) {

	  List<String> mapValues = localAttributeMap.get(attribute);
	  if (attribute!=null) {
	    if (values!=null)  {
	      if (mapValues==null) mapValues = new ArrayList<>();
	      for (String value : values) mapValues.add(value);
	    }
	    localAttributeMap.put(attribute, mapValues);
	  }
	  return this;
	}
	
	private ArqSqlRequestBuilder removeValuesFromLocalMap(Map<NamedAttribute, List<String>> localAttributeMap, 
            NamedAttribute attribute, String ...values) {

    // A null attribute is ignored.
    if (attribute!=null) {
      // no values given: drop the attribute entirely
      if (values==null || values.length==0) {
        localAttributeMap.remove(attribute);
      } else {
        List<String> mapValues = localAttributeMap.get(attribute);
        if (mapValues!=null) {
          for (String value : values) {
            // List.remove(Object) drops only the first match, so a value added twice must be
            // removed twice. An attribute whose list becomes empty stays in the map.
            mapValues.remove(value);
          }
        }
      }
    }
    return this;
  }
	
}
