package com.alvivik.sdk.arq.raw.context;

import com.alvivik.sdk.arq.context.ARQPDPDecision;
import com.alvivik.sdk.arq.context.NamedAttribute;
import com.alvivik.sdk.arq.raw.context.elements.KnownAttributeValue;
import com.alvivik.sdk.context.XacmlObjectStateException;
import com.alvivik.xacml.reqresp.AttributeValue;
import com.alvivik.xacml.reqresp.impl.attr.StringAttribute;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Use this class to build an instance of the ArqRawRequest
 */
public class ArqRawRequestBuilder {	
	/**
	 * The constructor creates these sets empty and nothing reassigns them, so the add and remove
	 * methods never see a null set.
	 */
	private Set<String> openCategories;
	private Set<ARQPDPDecision> pdpDecisions;
	private Set<NamedAttribute> resolvedAttributes;
	private Set<KnownAttributeValue> knownAttributeValues;
	/**
	 * Defaults that build() uses when no setter is called: indeterminate results are excluded and
	 * no policy context is requested.
	 */
	private boolean excludeIndet = true;
	private String transactionId;	
	private PolicyContextType policyContextType = PolicyContextType.NONE;
	
	
	public ArqRawRequestBuilder() {
		openCategories = new HashSet<String>();
		pdpDecisions = new HashSet<ARQPDPDecision>();
		resolvedAttributes = new  HashSet<NamedAttribute>();
		knownAttributeValues = new HashSet<KnownAttributeValue>();
	}
	
	
	/**
	 * Adds one or more PDP decisions that will be included in the reduced request (
	 * e.g. NotApplicable, Deny). If not set, will use the default value that was specified in the config file. 
	 * 
	 * @param decisions A set of PDP decisions to include in the reduced request
	 * @return {@link ArqRawRequestBuilder}
	 * @deprecated Use {@link #addDecisions(ARQPDPDecision...)} instead
	 */
	@Deprecated
	public ArqRawRequestBuilder addDecisions(String ...decisions) {
		// A null array is ignored. Each name must match an ARQPDPDecision constant name exactly,
		// including case. A null element throws NullPointerException from valueOf, and that
		// exception is not wrapped.
		if (decisions!=null) {
			for (String decision: decisions) {
				try {
					pdpDecisions.add(ARQPDPDecision.valueOf(decision));
				} catch (IllegalArgumentException iae) {
					// Decisions earlier in the array stay added when a later one fails here.
					throw new RuntimeException(decision + " is not a valid PDP decision", iae);
				}
			}
		}
		return this;
	}	
	
	/**
	 * Removes one or more PDP decisions from the request.
	 * 
	 * @param decisions
	 * @deprecated Use {@link #removeDecisions(ARQPDPDecision...)} instead.
	 * @return
	 */
	@Deprecated
	public ArqRawRequestBuilder removeDecisions(String ...decisions) {
		// The same name rules apply as in the String addDecisions. An unknown name throws even
		// though there would be nothing to remove, and removals made before it stay done.
		if (decisions!=null) {
			for (String decision: decisions) {
				try {
					pdpDecisions.remove(ARQPDPDecision.valueOf(decision));
				} catch (IllegalArgumentException iae) {
					throw new RuntimeException(decision + " is not a valid PDP decision", iae);
				}			
			}
		}
		return this;
	}
	
	/**
	 * Adds one or more PDP decisions that will be included in the reduced request (
	 * e.g. NotApplicable, Deny). If not set, will use the default value that was specified in the config file. 
	 * 
	 * @param decisions A set of PDP decisions to include in the reduced request
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder addDecisions(ARQPDPDecision ...decisions) {
		// A null array is ignored. Null elements are added to the set as they are.
		if (decisions!=null) {
			for (ARQPDPDecision decision: decisions) {
				pdpDecisions.add(decision);
			}
		}
		return this;
	}
	
	/**
	 * Removes one or more PDP decisions from the request.
	 * 
	 * @param decisions
	 * @return
	 */
	public ArqRawRequestBuilder removeDecisions(ARQPDPDecision ...decisions) {
		// Removing a decision that is not in the set leaves the set unchanged.
		if (decisions!=null) {
			for (ARQPDPDecision decision: decisions) {
				pdpDecisions.remove(decision);
			}
		}
		return this;	
	}	
	
	/**
	 * A context type is used to reflect the type of extended information that should
	 * be added
	 * to the ARQ Response's context.
	 * 
	 * @param policyContextType
	 * @return {@link ArqRawRequestBuilder}
	 * @deprecated use {@link #setPolicyContextType(PolicyContextType)} instead
	 */		
	@Deprecated
	public ArqRawRequestBuilder setPolicyContextType(String policyContextType) {
		// A null argument leaves the current context type unchanged.
		if ((policyContextType!=null)) {
			// Trimming and upper-casing make the match lenient; for example " path " becomes
			// "PATH".
			policyContextType = policyContextType.trim().toUpperCase();
			// Any other text is ignored without an error, and the current type stays. A new
			// PolicyContextType constant has to be added to this list as well, or this setter will
			// not accept it.
			if ("NONE".equals(policyContextType) ||
					"TIP".equals(policyContextType) ||
					"PATH".equals(policyContextType) ) {
				try {
					this.policyContextType = PolicyContextType.valueOf(policyContextType);
				} catch (IllegalArgumentException iae) {
					throw new RuntimeException(policyContextType + " is not a valid type.", iae);
				}
			}
		}
		return this;
	}
	
	/**
	 * A context type is used to reflect the type of extended information that should
	 * be added 
	 * to the ARQ Response's context.
	 * 
	 * @param policyContextType
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder setPolicyContextType(PolicyContextType policyContextType) {
		// Null is stored as it is. ArqRawRequest.getPolicyContextType() then throws
		// NullPointerException.
		this.policyContextType = policyContextType;		
		return this;
	}
	
	/**
	 * Will indicate to the ARQ SDK that it should exclude all INDET results from
	 * the reduced request. If set will override the config's value.
	 * 
	 * @param excludeIndet - If TRUE will instruct the reducer to exclude all INDET results
	 * from the reduced request. If FALSE, the reducer will include all INDET results from the 
	 * ARQ Response's Constraints collection
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder excludeIndeterminate(Boolean excludeIndet) {
		// The Boolean is unboxed into a primitive field, so passing null throws
		// NullPointerException.
		this.excludeIndet = excludeIndet;
		return this;
	}
	
	/**
	 * This is for correlation. The provided transaction ID will be included in the API Request in a similar
	 * fashion to the ARQ Services.
	 * @param transactionId the ID of the transaction
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder withTransactionId(String transactionId) {
		// Null is allowed and reaches the request unchanged.
		this.transactionId = transactionId;		
		return this;
	}	
	
	/**
	 * Specifies the list of open ended categories i.e. categories for which the
	 * request is open to allow any number of attribute values to be 
	 * returned for that category
	 * 
	 * @param categories the list of categories to consider as open categories
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addOpenCategories(String ...categories) {
		// A null array is ignored. The categories are kept in a set, so duplicates collapse. Null
		// elements are stored as they are.
		if (categories!=null) {
			for (String category: categories) {
				openCategories.add(category);
			}
		}
		return this;
	}

	/**
	 * This can be used to explicitly remove an open category specified either by a config file
	 * option or by setting the option through the {@link #addOpenCategories(String...)} method.
	 * Usually, a user wouldn't need to call this method.
	 * 
	 * @param categories
	 * @return
	 */
	public ArqRawRequestBuilder removeOpenCategories(String ...categories) {
		// This only removes from this builder's set. A category that is not present is ignored,
		// and a null array is ignored.
		if (categories!=null) {
			for (String category: categories) {
				openCategories.remove(category);
			}
		}		
		return this;	
	}
	
	
	/**
	 * Specifies a resolved Subject Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param datatype - The datatype of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addResolvedSubjectAttribute(String identifier, String datatype) {
		// The subject category keeps its XACML 1.0 URN, which XACML 3.0 still uses for the access
		// subject. Resource, action and environment use the 3.0 attribute-category URNs.
		return addResolvedAttribute("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject", identifier, datatype);
	}	
	
	/**
	 * Specifies a resolved Subject Attribute with an issuer. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param datatype - The datatype of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder addResolvedSubjectAttribute(String identifier, String datatype, String issuer) {
		// The issuer becomes part of the stored attribute. An entry added without an issuer is
		// kept apart from one added with an issuer.
		return addResolvedAttribute("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject", identifier, datatype, issuer);
	}		

	/**
	 * Specifies a resolved Subject Attribute with an issuer. Should only be used in specific cases
	 * and the value of this attribute will be used as well as the value of the open category
	 * property from the configuration file.
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param datatype - The datatype of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder removeResolvedSubjectAttribute(String identifier, String datatype, String issuer) {
		// The issuer is part of the attribute built for matching. Pass null to match an entry that
		// was added through the two-argument overload.
		return removeResolvedAttribute("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject", identifier, datatype, issuer);
	}	

	/**
	 * Clear up resolved subject attributes stored in the raw request object
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder removeResolvedSubjectAttributes() {
		// Removes every resolved attribute in the access-subject category, whatever its
		// identifier, datatype or issuer.
		return removeResolvedAttributes("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject");
	}	
	
	/**
	 * Specifies a resolved Resource Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param datatype - The datatype of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addResolvedResourceAttribute(String identifier, String datatype) {
		// This behaves the same as addResolvedSubjectAttribute, but uses the XACML 3.0 resource
		// category.
		return addResolvedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", identifier, datatype);
	}
	
	/**
	 * Specifies a resolved Resource Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param datatype - The datatype of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addResolvedResourceAttribute(String identifier, String datatype, String issuer) {
		return addResolvedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", identifier, datatype, issuer);
	}	

	/**
	 * Specifies a resolved Resource Attribute. Should only be used in specific cases
	 * and the value of this attribute will be used as well as the value of the open category
	 * property from the configuration file.
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param datatype - The datatype of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder removeResolvedResourceAttribute(String identifier, String datatype, String issuer) {
		// Pass null as the issuer to match an entry that was added without one.
		return removeResolvedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", identifier, datatype, issuer);
	}	
	
	/**
	 * Clear up resolved resource attributes stored in the raw request object
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder removeResolvedResourceAttributes() {
		// Removes every resolved attribute in the resource category, whatever its identifier,
		// datatype or issuer.
		return removeResolvedAttributes("urn:oasis:names:tc:xacml:3.0:attribute-category:resource");
	}	
	
	/**
	 * Specifies a resolved Action Attribute. If set will override the config setting
	 * @param identifier - The identifier of a attribute
	 * @param datatype - The datatype of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addResolvedActionAttribute(String identifier, String datatype) {
		return addResolvedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:action", identifier, datatype);
	}
	
	/**
	 * Specifies a resolved Action Attribute. If set will override the config setting
	 * @param identifier - The identifier of a attribute
	 * @param datatype - The datatype of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addResolvedActionAttribute(String identifier, String datatype, String issuer) {
		return addResolvedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:action", identifier, datatype, issuer);
	}	
	
	/**
	 * Specifies a resolved Action Attribute. Should only be used in specific cases
	 * and the value of this attribute will be used as well as the value of the open category
	 * property from the configuration file.
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param datatype - The datatype of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder removeResolvedActionAttribute(String identifier, String datatype, String issuer) {
		// Pass null as the issuer to match an entry that was added without one.
		return removeResolvedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:action", identifier, datatype, issuer);
	}
	
	
	/**
	 * Clear up resolved action attributes stored in the raw request object
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder removeResolvedActionAttributes() {
		// Removes every resolved attribute in the action category, whatever its identifier,
		// datatype or issuer.
		return removeResolvedAttributes("urn:oasis:names:tc:xacml:3.0:attribute-category:action");
	}	
	
	/**
	 * Specifies a resolved Environment Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param datatype - The datatype of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addResolvedEnvironmentAttribute(String identifier, String datatype) {
		return addResolvedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:environment", identifier, datatype);
	}
	
	/**
	 * Specifies a resolved Environment Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param datatype - The datatype of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addResolvedEnvironmentAttribute(String identifier, String datatype, String issuer) {
		return addResolvedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:environment", identifier, datatype, issuer);
	}	
	
	/**
	 * Specifies a resolved Environment Attribute. Should only be used in specific cases
	 * and the value of this attribute will be used as well as the value of the open category
	 * property from the configuration file. 
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param datatype - The datatype of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder removeResolvedEnvironmentAttribute(String identifier, String datatype, String issuer) {
		// Pass null as the issuer to match an entry that was added without one.
		return removeResolvedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:environment", identifier, datatype, issuer);
	}	
	
	/**
	 * Clear up resolved environment attributes stored in the raw request object
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder removeResolvedEnvironmentAttributes() {
		// Removes every resolved attribute in the environment category, whatever its identifier,
		// datatype or issuer.
		return removeResolvedAttributes("urn:oasis:names:tc:xacml:3.0:attribute-category:environment");
	}	
	
	/**
	 * Adds an ARQ resolved attribute to this reduction request
	 * @param category The attribute's category
	 * @param identifier The attribute's identifier
	 * @param datatype The attribute's datatype
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder addResolvedAttribute(String category, String identifier, String datatype) {
		// The issuer is passed as null. To remove this entry later, a null issuer has to be given
		// as well.
		return addResolvedAttribute(category, identifier, datatype, null);
	}

	/**
	 * Adds an ARQ resolved attribute to this reduction request
	 * @param category The attribute's category
	 * @param identifier The attribute's identifier
	 * @param datatype The attribute's datatype
	 * @param issuer The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder addResolvedAttribute(String category, String identifier, String datatype, String issuer) {
		// An entry missing a category, identifier or datatype is dropped without an error. Only
		// the issuer may be null.
		if (category!=null && identifier!=null && datatype!=null){
			NamedAttribute attribute = new NamedAttribute(category, identifier, datatype, issuer);
			// Because this is a set, an attribute equal to one already held is not added a second
			// time.
			resolvedAttributes.add(attribute);
		}
	
		return this;
	}		
	
	/**
	 * This can be used to explicitly remove a resolved attribute from the list
	 * to be reduced. Usually, a user wouldn't need to call this method. 
	 * 
	 * @param category The attribute category
	 * @param identifier The attribute identifier 
	 * @param datatype The attribute datatype
	 * @param issuer The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder removeResolvedAttribute(String category, String identifier, String datatype, String issuer) {
		// Unlike addResolvedAttribute, this method does not screen null arguments before building
		// the attribute to match.
		Iterator<NamedAttribute> resolvedAttributeIterator=resolvedAttributes.iterator();
		while(resolvedAttributeIterator.hasNext()) {
			NamedAttribute resolvedAttribute=resolvedAttributeIterator.next();
			// A new NamedAttribute is built for every element compared, so none is built when the
			// set is empty. Removal goes through the iterator so that changing the set during the
			// walk does not throw ConcurrentModificationException.
			if (resolvedAttribute.equals(new NamedAttribute(category, identifier, datatype, issuer)))
				resolvedAttributeIterator.remove();
		}
		return this;	
	}	
	
	/**
	 * This can be used to explicitly remove all resolved attributes set for a given
	 * category
	 * 
	 * @param category The attribute category
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder removeResolvedAttributes(String category) {
		Iterator<NamedAttribute> resolvedAttributeIterator=resolvedAttributes.iterator();
		while(resolvedAttributeIterator.hasNext()) {
			NamedAttribute resolvedAttribute=resolvedAttributeIterator.next();
			// The == test lets a null category match entries whose category is null. The equals
			// test covers every other case, so the match is exact and case-sensitive.
			if ((category == resolvedAttribute.getCategory()) ||
					(category!=null && category.equals(resolvedAttribute.getCategory())))
				resolvedAttributeIterator.remove();
		}
		return this;	
	}	
	
	/**
	 * Clear resolved attributes
	 * 
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder removeAllResolvedAttributes() {
		// Only the resolved attributes are cleared. Known attribute values, open categories,
		// decisions and the other settings are kept.
		resolvedAttributes.clear();
		return this;	
	}		
	
	
	
	
	
	/**
	 * Specifies a given Subject Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addSubjectAttribute(String identifier, AttributeValue value, String issuer) {
		// Known values are stored in knownAttributeValues, apart from the resolved attributes. The
		// removeResolved... methods do not touch them.
		return addAttribute("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject", identifier, value, issuer);
	}
	
	/**
	 * Specifies a given Subject Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addSubjectAttribute(String identifier, AttributeValue value) {
		// The issuer is passed as null. To remove this entry later, a null issuer has to be given
		// as well.
		return addSubjectAttribute(identifier, value, null);
	}	
	
	/**
	 * Specifies a given Subject Attribute with an issuer. If set will override the config setting. <strong>The value
	 * is of string type!</strong> Please make sure you use the specified string representation you want
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder addSubjectAttribute(String identifier, String value, String issuer) {
		// The text is wrapped in a StringAttribute, so the value carries that attribute type
		// whatever the attribute's real datatype is.
		return addSubjectAttribute(identifier, new StringAttribute(value), issuer);
	}

	/**
	 * Specifies a given Subject Attribute. If set will override the config setting. <strong>The value
	 * is of string type!</strong> Please make sure you use the specified string representation you want
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder addSubjectAttribute(String identifier, String value) {
		return addSubjectAttribute(identifier, new StringAttribute(value));
	}
	
	/**
	 * Specifies a given Subject Attribute with an issuer. <strong>The value of this attribute must be 
	 * in a string format. If the configuration file contains an <category_to_datatype_map> entry where
	 * the underlying datatype of the specified identifier is not of type string, the ARQ SDK has
	 * no way to determine the required datatype. Consequently, the reduction will <b>not include</b>
	 * this attribute value.
	 * 
	 * Please consider using+ {{@link #addSubjectAttribute(String, AttributeValue, String)} instead.
	 * This way, the caller must pass a properly formatted attribute value.</strong>
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder removeSubjectAttribute(String identifier, String value, String issuer) {
		// Matching uses a StringAttribute built from the text. An entry added with another
		// AttributeValue type is matched only if KnownAttributeValue.equals treats the two values
		// as equal.
		return removeAttribute("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject", identifier, new StringAttribute(value), issuer);
	}	

	/**
	 * Specifies a given Subject Attribute with an issuer. Should only be used in specific cases
	 * and the value of this attribute will be used as well as the value of the open category
	 * property from the configuration file.
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder removeSubjectAttribute(String identifier, AttributeValue value, String issuer) {
		return removeAttribute("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject", identifier, value, issuer);
	}	
	
	/**
	 * Clear up subject attributes stored in the raw request object
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder removeSubjectAttributes() {
		// Removes every known value in the access-subject category, whatever its identifier, value
		// or issuer.
		return removeAttributes("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject");
	}		


	/**
	 * Specifies a given Resource Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addResourceAttribute(String identifier, AttributeValue value, String issuer) {
		// This behaves the same as addSubjectAttribute, but uses the XACML 3.0 resource category.
		return addAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", identifier, value, issuer);
	}	

	/**
	 * Specifies a given Resource Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addResourceAttribute(String identifier, AttributeValue value) {
		return addResourceAttribute(identifier, value, null);
	}	
	
	/**
	 * Specifies a given Resource Attribute with an issuer. If set will override the config setting. <strong>The value
	 * is of string type!</strong> Please make sure you use the specified string representation you want
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder addResourceAttribute(String identifier, String value, String issuer) {
		// The text is wrapped in a StringAttribute, so the value carries that attribute type
		// whatever the attribute's real datatype is.
		return addResourceAttribute(identifier, new StringAttribute(value), issuer);
	}	
	
	/**
	 * Specifies a given Resource Attribute. If set will override the config setting. <strong>The value
	 * is of string type!</strong> Please make sure you use the specified string representation you want
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder addResourceAttribute(String identifier, String value) {
		return addResourceAttribute(identifier, new StringAttribute(value));
	}	
	
	/**
	 * Specifies a given Resource Attribute with an issuer. <strong>The value of this attribute must be 
	 * in a string format. If the configuration file contains an <category_to_datatype_map> entry where
	 * the underlying datatype of the specified identifier is not of type string, the ARQ SDK has
	 * no way to determine the required datatype. Consequently, the reduction will <b>not include</b>
	 * this attribute value.
	 * 
	 * Please consider using+ {{@link #addResourceAttribute(String, AttributeValue, String)} instead.
	 * This way, the caller must pass a properly formatted attribute value.</strong>
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder removeResourceAttribute(String identifier, String value, String issuer) {
		// Matching uses a StringAttribute built from the text. An entry added with another
		// AttributeValue type is matched only if KnownAttributeValue.equals treats the two values
		// as equal.
		return removeAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", identifier, new StringAttribute(value), issuer);
	}	

	/**
	 * Specifies a given Resource Attribute with an issuer. Should only be used in  specific cases
	 * and the value of this attribute will be used as well as the value of the open category
	 * property from the configuration file.
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder removeResourceAttribute(String identifier, AttributeValue value, String issuer) {
		return removeAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", identifier, value, issuer);
	}	
	
	/**
	 * Clear up resource attributes stored in the raw request object
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder removeResourceAttributes() {
		// Removes every known value in the resource category, whatever its identifier, value or
		// issuer.
		return removeAttributes("urn:oasis:names:tc:xacml:3.0:attribute-category:resource");
	}	

	
	
	/**
	 * Specifies a given Action Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addActionAttribute(String identifier, AttributeValue value, String issuer) {
		return addAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:action", identifier, value, issuer);
	}		
	
	/**
	 * Specifies a given Action Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addActionAttribute(String identifier, AttributeValue value) {
		return addActionAttribute(identifier, value, null);
	}		
	
	/**
	 * Specifies a given Action Attribute with an issuer. If set will override the config setting. <strong>The value
	 * is of string type!</strong> Please make sure you use the specified string representation you want
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder addActionAttribute(String identifier, String value, String issuer) {
		// The text is wrapped in a StringAttribute, so the value carries that attribute type
		// whatever the attribute's real datatype is.
		return addActionAttribute(identifier, new StringAttribute(value), issuer);
	}		
	
	/**
	 * Specifies a given Action Attribute. If set will override the config setting. <strong>The value
	 * is of string type!</strong> Please make sure you use the specified string representation you want
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder addActionAttribute(String identifier, String value) {
		return addActionAttribute(identifier, new StringAttribute(value));
	}		
	
	/**
	 * Specifies a given Action Attribute with an issuer. <strong>The value of this attribute must be 
	 * in a string format. If the configuration file contains an <category_to_datatype_map> entry where
	 * the underlying datatype of the specified identifier is not of type string, the ARQ SDK has
	 * no way to determine the required datatype. Consequently, the reduction will <b>not include</b>
	 * this attribute value.
	 * 
	 * Please consider using+ {{@link #addActionAttribute(String, AttributeValue, String)} instead.
	 * This way, the caller must pass a properly formatted attribute value.</strong>
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder removeActionAttribute(String identifier, String value, String issuer) {
		// Matching uses a StringAttribute built from the text. An entry added with another
		// AttributeValue type is matched only if KnownAttributeValue.equals treats the two values
		// as equal.
		return removeAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:action", identifier, new StringAttribute(value), issuer);
	}		

	/**
	 * Specifies a given Action Attribute with an issuer. Should only be used in specific cases and the
	 * value of this attribute will be used as well as the value of the open category property 
	 * from the configuration file.
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder removeActionAttribute(String identifier, AttributeValue value, String issuer) {
		return removeAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:action", identifier, value, issuer);
	}		
	
	/**
	 * Clear up action attributes stored in the raw request object
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder removeActionAttributes() {
		// Removes every known value in the action category, whatever its identifier, value or
		// issuer.
		return removeAttributes("urn:oasis:names:tc:xacml:3.0:attribute-category:action");
	}		
	
	
	/**
	 * Specifies a given Environment Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addEnvironmentAttribute(String identifier, AttributeValue value, String issuer) {
		return addAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:environment", identifier, value, issuer);
	}	

	/**
	 * Specifies a given Environment Attribute. If set will override the config setting
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder addEnvironmentAttribute(String identifier, AttributeValue value) {
		return addEnvironmentAttribute(identifier, value, null);
	}	
	
	/**
	 * Specifies a given Environment Attribute with an issuer. If set will override the config setting. <strong>The value
	 * is of string type!</strong> Please make sure you use the specified string representation you want
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder addEnvironmentAttribute(String identifier, String value, String issuer) {
		// The text is wrapped in a StringAttribute, so the value carries that attribute type
		// whatever the attribute's real datatype is.
		return addEnvironmentAttribute(identifier, new StringAttribute(value), issuer);
	}	
	
	/**
	 * Specifies a given Environment Attribute. If set will override the config setting. <strong>The value
	 * is of string type!</strong> Please make sure you use the specified string representation you want
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder addEnvironmentAttribute(String identifier, String value) {
		return addEnvironmentAttribute(identifier, new StringAttribute(value));
	}	
	
	/**
	 * Specifies a given Environment Attribute with an issuer. <strong>The value of this attribute must be 
	 * in a string format. If the configuration file contains an <category_to_datatype_map> entry where
	 * the underlying datatype of the specified identifier is not of type string, the ARQ SDK has
	 * no way to determine the required datatype. Consequently, the reduction will <b>not include</b>
	 * this attribute value.
	 * 
	 * Please consider using+ {{@link #addEnvironmentAttribute(String, AttributeValue, String)} instead.
	 * This way, the caller must pass a properly formatted attribute value.</strong>
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder removeEnvironmentAttribute(String identifier, String value, String issuer) {
		// Matching uses a StringAttribute built from the text. An entry added with another
		// AttributeValue type is matched only if KnownAttributeValue.equals treats the two values
		// as equal.
		return removeAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:environment", identifier, new StringAttribute(value), issuer);
	}	
	
	/**
	 * Specifies a given Environment Attribute with an issuer. Should only be used in specific
	 * cases and the value of this attribute will be used as well as the value of the open 
	 * category property from the configuration file.
	 * 
	 * @param identifier - The identifier of an attribute
	 * @param value - The value of the specified attribute
	 * @param issuer - The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */		
	public ArqRawRequestBuilder removeEnvironmentAttribute(String identifier, AttributeValue value, String issuer) {
		return removeAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:environment", identifier, value, issuer);
	}	
	
	/**
	 * Clear up environment attributes stored in the raw request object
	 * @return {@link ArqRawRequestBuilder}
	 */
	public ArqRawRequestBuilder removeEnvironmentAttributes() {
		// Removes every known value in the environment category, whatever its identifier, value or
		// issuer.
		return removeAttributes("urn:oasis:names:tc:xacml:3.0:attribute-category:environment");
	}		
	
	
	/**
	 * Adds a given attribute value to the present list 
	 * @param category The attribute's category
	 * @param identifier The attribute's identifier
	 * @param value The value of the attribute
	 * @param issuer The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder addAttribute(String category, String identifier, AttributeValue value, String issuer) {		
		// Unlike addResolvedAttribute, no argument is checked for null here; the
		// KnownAttributeValue is added as it is built. Several values may be held for the same
		// category and identifier, as long as they are not equal.
		knownAttributeValues.add(new KnownAttributeValue(category, identifier, value, issuer));		
		return this;
	}		
	
	/**
	 * Adds a given attribute value to the present list 
	 * @param category The attribute's category
	 * @param identifier The attribute's identifier
	 * @param value The value of the attribute
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder addAttribute(String category, String identifier, AttributeValue value) {
		return addAttribute(category, identifier, value, null);
	}			
	
	/**
	 * Adds a given attribute value to the present list. <strong>The value
	 * is of string type!</strong> Please make sure you use the specified string representation you want
	 * @param category The attribute's category
	 * @param identifier The attribute's identifier
	 * @param value The value of the attribute
	 * @param issuer The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder addAttribute(String category, String identifier, String value, String issuer) {
		// The text is wrapped in a StringAttribute, so the value carries that attribute type
		// whatever the attribute's real datatype is.
		return addAttribute(category, identifier, new StringAttribute(value), issuer);
	}		
	
	/**
	 * Adds a given attribute value to the present list, without an issuer. <strong>The value
	 * is of string type!</strong> Please make sure you use the specified string representation you want.
	 * @param category The attribute's category
	 * @param identifier The attribute's identifier
	 * @param value The value of the attribute
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder addAttribute(String category, String identifier, String value) {
		return addAttribute(category, identifier, new StringAttribute(value));
	}		
	

	/**
	 * Removes the given attribute value from the present list. <strong>The value of this attribute must be 
	 * in a string format. If the configuration file contains a category-to-datatype map entry where
	 * the underlying datatype of the specified identifier is not of type string, the ARQ SDK has
	 * no way to determine the required datatype. Consequently, the attribute will <b>not be excluded</b>.
	 * 
	 * Please consider using+ {{@link #removeAttribute(String, String, AttributeValue, String)} instead.
	 * This way, the caller must pass a properly formatted attribute value object, thus ensuring the
	 * specified is actually matching the datatype specified by the user in the configuration file
	 * 
	 * </strong>
	 * @param category The attribute's category
	 * @param identifier The attribute's identifier
	 * @param value The value of the attribute
	 * @param issuer The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder removeAttribute(String category, String identifier, String value, String issuer) {
		// Matching uses a StringAttribute built from the text, so the rules of the AttributeValue
		// overload apply to that wrapped value.
		return removeAttribute(category, identifier, new StringAttribute(value), issuer);
	}		
	
	/**
	 * Removes the given attribute value from the present list. 
	 * @param category The attribute's category
	 * @param identifier The attribute's identifier
	 * @param value The value of the attribute
	 * @param issuer The attribute's issuer
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder removeAttribute(String category, String identifier, AttributeValue value, String issuer) {
		Iterator<KnownAttributeValue> knownAttributeValueIterator=knownAttributeValues.iterator();
		while(knownAttributeValueIterator.hasNext()) {
			KnownAttributeValue knownAttributeValue=knownAttributeValueIterator.next();
			// The value to search for is rebuilt for each element compared, so none is built when
			// the set is empty. Every equal entry is removed through the iterator, which avoids
			// ConcurrentModificationException.
			KnownAttributeValue attributeToSearch= new KnownAttributeValue(category, identifier, value, issuer);
			if (knownAttributeValue.equals(attributeToSearch))				
				knownAttributeValueIterator.remove();
		}
		return this;	
	}		
	
	/**
	 * This can be used to explicitly remove all known attribute values set for a given
	 * category
	 * 
	 * @param category The attribute category
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder removeAttributes(String category) {
		Iterator<KnownAttributeValue> knownAttributeValueIterator=knownAttributeValues.iterator();
		while(knownAttributeValueIterator.hasNext()) {
			KnownAttributeValue knownAttributeValue=knownAttributeValueIterator.next();
			// The same null rule applies as in removeResolvedAttributes: a null category matches
			// only entries whose category is null. Any other category matches by exact,
			// case-sensitive equals.
			if ((category == knownAttributeValue.getCategory()) ||
					(category!=null && category.equals(knownAttributeValue.getCategory())))
				knownAttributeValueIterator.remove();
		}
		return this;	
	}		
	
	
	/**
	 * Clear known attributes specified for the ARQ raw request
	 * 
	 * @return {@link ArqRawRequestBuilder}
	 */	
	public ArqRawRequestBuilder removeAllAttributes() {
		// Only the known values are cleared. Resolved attributes, open categories, decisions and
		// the other settings stay.
		knownAttributeValues.clear();
		return this;	
	}		
	
	
	/**
	 * Builds the raw request from the values set on this builder.
	 * @return
	 * @throws XacmlObjectStateException
	 */
	public ArqRawRequest build() throws XacmlObjectStateException {	
		// The request copies every set, so this builder can be changed and built again without
		// altering requests already built. The set elements themselves are shared between the
		// builder and those requests.
		return new ArqRawRequest(openCategories, 
				knownAttributeValues, resolvedAttributes, pdpDecisions, excludeIndet, 
				policyContextType, 
				transactionId
		);
	}
}
