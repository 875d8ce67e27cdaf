package com.alvivik.sdk.context;

import com.alvivik.sdk.utility.XMLUtility;
import com.alvivik.xacml.reqresp.AttributeValue;
import com.alvivik.xacml.reqresp.impl.attr.StringAttribute;

import org.w3c.dom.Document;

/**
 * Abstract implementation of {@link BuildableRequestBuilder} that holds
 * a "frozen" state about the request being built.
 *
 * @param <T>
 *            the type of the Request object this builder will create
 * @param <U>
 *            the concrete builder type returned by the setters
 *
 */
public abstract class AbstractBasicRequestBuilder<T,
		U extends AbstractBasicRequestBuilder<T, U>> implements
		BuildableRequestBuilder<T> {

	/**
	 * Returns the concrete builder so that chained setters keep the subclass type. For example, X
	 * extends AbstractBasicRequestBuilder<R, X> returns this as X. The method is package-private
	 * and abstract, so only classes in this package can implement it.
	 */
	abstract U getThis();

	/**
	 * Starts false and only freeze() sets it. Nothing here clears it, so freezing is one-way for
	 * an instance.
	 */
	private boolean frozen = false;

	/**
	 * When invoked, this method sets the "frozen" flag in this builder
	 * instance.
	 * <p>
	 * A "frozen" builder will refuse to accept any further changes to the
	 * underlying request.
	 */
	protected void freeze() {
		this.frozen = true;
	}

	/**
	 * Returns true if this builder is "frozen" and will not accept any
	 * further changes to the underlying request.
	 *
	 * @return true if this builder is "frozen" and will not accept any
	 *         further changes to the underlying request.
	 */
	protected boolean isFrozen() {
		return this.frozen;
	}

	/**
	 * If this builder is "frozen", it will refuse to accept any further
	 * changes to the underlying request. The following internal method,
	 * when called in a setter, checks the builder is still "pliable" and
	 * throws an exception if it is not.
	 * <p>
	 * Otherwise it does nothing.
	 *
	 * @throws XacmlObjectStateException
	 *             if builder is "frozen"
	 */
	protected void throwIfInstanceIsFrozen() throws XacmlObjectStateException {
		// Setters call this before they change any state, so a frozen builder is left exactly as
		// it was when it was frozen.
		if (this.isFrozen()) {
			throw new XacmlObjectStateException(
					"This request object has already been constructed");
		}
	}

	/**
	 * boolean flag. When true, indicates all following attributes should
	 * have
	 * their IncludeInResult attribute set to true and when false, to
	 * false.
	 */
	protected boolean includeInResult = false;

	/**
	 * Returns the default that addAttribute(cat, id, value) passes on for new attributes.
	 */
	protected boolean getCurrentIncludeInResult() {
		return this.includeInResult;
	}

	@Override
	public U includeFollowingAttributesInResult(boolean value)
			throws XacmlObjectStateException {
		// The check comes before the assignment, so on a frozen builder the default stays as it
		// was and the exception is thrown.
		throwIfInstanceIsFrozen();

		this.includeInResult = value;

		return this.getThis();
	}

	/**
	 * The default issuer used for all following attributes.
	 * <p>
	 * If this attribute is <code>null</code> then no issuer is set.
	 */
	protected String issuer = null;

	protected String getCurrentIssuer() {
		return this.issuer;
	}

	@Override
	public U issueFollowingAttributesAs(String issuer) throws XacmlObjectStateException {
		throwIfInstanceIsFrozen();
		this.issuer = issuer;
		return this.getThis();
	}

	// The following methods need to be overriden in derivative classes.

	public abstract U addAttribute(String category, String id,
			AttributeValue value, String issuer, boolean includeInResult)
			throws XacmlObjectStateException;

	@Override
	public abstract U addContent(String category, Document content)
			throws XacmlObjectStateException;

	@Override
	public abstract U setRequestDefaults(String defaults)
			throws XacmlObjectStateException;

	@Override
	public abstract U setCombined(boolean combined)
			throws XacmlObjectStateException;

	@Override
	public abstract U setReturnPolicyIdList(boolean returnPolicyIdList)
			throws XacmlObjectStateException;

	@Override
	public abstract U bundle(String category)
			throws XacmlObjectStateException;

	@Override
	public abstract U bundle(String category, String referenceId)
			throws XacmlObjectStateException;

	@Override
	public abstract U addMDPRequest(String... mdpRequests)
			throws XacmlObjectStateException;

	@Override
	public abstract U copy();

	/*
	 * ===================================================================
	 * Derived "setter" methods
	 * ===================================================================
	 */
	/*
	 * Setters that call other setters, or that enforce things or that are otherwise
	 * not directly tied to embedding data in a given version of a Request object
	 */

	// addSubject___ and addResource___ convenience functions

	@Override
	public U addSubjectContent(String content)
			throws XacmlObjectStateException {
		// Subject methods use the XACML 1.0 access-subject category identifier, which XACML 3.0
		// keeps. Resource, action and environment use the 3.0 category identifiers.
		return this
				.addContent(
						"urn:oasis:names:tc:xacml:1.0:subject-category:access-subject",
						content);
	}

	@Override
	public U addSubjectContent(Document content)
			throws XacmlObjectStateException {
		return this
				.addContent(
						"urn:oasis:names:tc:xacml:1.0:subject-category:access-subject",
						content);
	}

	@Override
	public U addSubjectAttribute(String id, AttributeValue value)
			throws XacmlObjectStateException {
		return this
				.addAttribute(
						"urn:oasis:names:tc:xacml:1.0:subject-category:access-subject",
						id, value);
	}

	@Override
	public U addSubjectAttribute(String id, String value)
			throws XacmlObjectStateException {
		// The String overload wraps the value in a StringAttribute, so the attribute always has
		// the string datatype. Other datatypes need the AttributeValue overload.
		return this.addSubjectAttribute(id, new StringAttribute(value));
	}

	@Override
	public U addResourceContent(String content)
			throws XacmlObjectStateException {
		return this.addContent("urn:oasis:names:tc:xacml:3.0:attribute-category:resource",
				content);
	}

	@Override
	public U addResourceContent(Document content)
			throws XacmlObjectStateException {
		return this.addContent("urn:oasis:names:tc:xacml:3.0:attribute-category:resource",
				content);
	}

	@Override
	public U addResourceAttribute(String id, AttributeValue value)
			throws XacmlObjectStateException {
		return this.addAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", id,
				value);
	}

	@Override
	public U addResourceAttribute(String id, String value)
			throws XacmlObjectStateException {
		return this.addResourceAttribute(id, new StringAttribute(value));
	}

	@Override
	public U addActionContent(String content)
			throws XacmlObjectStateException {
		return this.addContent("urn:oasis:names:tc:xacml:3.0:attribute-category:action", content);
	}

	@Override
	public U addActionContent(Document content)
			throws XacmlObjectStateException {
		return this.addContent("urn:oasis:names:tc:xacml:3.0:attribute-category:action", content);
	}

	@Override
	public U addActionAttribute(String id, AttributeValue value)
			throws XacmlObjectStateException {
		return this
				.addAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:action", id, value);
	}

	@Override
	public U addActionAttribute(String id, String value)
			throws XacmlObjectStateException {
		return this.addActionAttribute(id, new StringAttribute(value));
	}

	@Override
	public U addEnvironmentContent(String content)
			throws XacmlObjectStateException {
		return this.addContent("urn:oasis:names:tc:xacml:3.0:attribute-category:environment",
				content);
	}

	@Override
	public U addEnvironmentContent(Document content)
			throws XacmlObjectStateException {
		return this.addContent("urn:oasis:names:tc:xacml:3.0:attribute-category:environment",
				content);
	}

	@Override
	public U addEnvironmentAttribute(String id,
			AttributeValue value) throws XacmlObjectStateException {
		return this.addAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:environment",
				id,
				value);
	}

	@Override
	public U addEnvironmentAttribute(String id, String value)
			throws XacmlObjectStateException {
		return this.addEnvironmentAttribute(id, new StringAttribute(
				value));
	}

	// Other convenience functions that can be solely constructed from
	// others

	@Override
	public U addContent(String category, String content)
			throws XacmlObjectStateException {
		// The text is parsed first, so both addContent forms end in the abstract Document version.
		// A parse failure from XMLUtility happens before anything is added.
		Document contentDoc = XMLUtility.stringToDocument(content);
		return this.addContent(category, contentDoc);
	}

	/**
	 * Adds the given attribute data to the Request under the given attribute
	 * category.
	 * <p>
	 * Uses internal <em>default issuer</em> and <em>default
	 * includeInResult</em>
	 * values for new instance.
	 *
	 * @param cat
	 *            the attribute category
	 * @param id
	 *            the attribute ID
	 * @param value
	 *            the attribute value
	 * @return
	 *         this builder with updated data, for convenience
	 * @throws XacmlObjectStateException
	 *             if this PDPRequestBuilder instance is "frozen"
	 */
	@Override
	public U addAttribute(String cat, String id,
			AttributeValue value) throws XacmlObjectStateException {
		// The defaults are passed as they stand at this call. A later change to issuer or
		// includeInResult therefore affects only attributes added after that change.
		return this.addAttribute(cat, id, value, this.issuer,
				this.includeInResult);
	}

	/**
	 * Adds the given attribute data to the Request under the given attribute
	 * category.
	 * <p>
	 * Uses internal <em>default issuer</em> and <em>default
	 * includeInResult</em>
	 * values for new instance.
	 *
	 * @param cat
	 *            the attribute category
	 * @param id
	 *            the attribute ID
	 * @param value
	 *            the attribute value
	 * @return
	 *         this builder with updated data, for convenience
	 * @throws XacmlObjectStateException
	 *             if this PDPRequestBuilder instance is "frozen"
	 */
	@Override
	public U addAttribute(String cat, String id,
			String value) throws XacmlObjectStateException {
		return this.addAttribute(cat, id, new StringAttribute(value));
	}

	// Special case: bundle subject, resource

	@Override
	public U bundle() throws XacmlObjectStateException {
		// Passes a null category. What a null category means is decided by the subclass's
		// bundle(String).
		return this.bundle(null);
	}

	@Override
	public U bundleSubject() throws XacmlObjectStateException {
		// The bundle shortcuts use the same category identifiers as the add shortcuts, so a bundle
		// refers to the category that those methods fill.
		return this
				.bundle("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject");
	}

	@Override
	public U bundleSubject(String referenceId)
			throws XacmlObjectStateException {
		return this
				.bundle(
						"urn:oasis:names:tc:xacml:1.0:subject-category:access-subject",
						referenceId);
	}

	@Override
	public U bundleResource() throws XacmlObjectStateException {
		return this.bundle("urn:oasis:names:tc:xacml:3.0:attribute-category:resource");
	}

	@Override
	public U bundleResource(String referenceId)
			throws XacmlObjectStateException {
		return this.bundle("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", referenceId);
	}

	@Override
	public U bundleAction() throws XacmlObjectStateException {
		return this.bundle("urn:oasis:names:tc:xacml:3.0:attribute-category:action");
	}

	@Override
	public U bundleAction(String referenceId)
			throws XacmlObjectStateException {
		return this.bundle("urn:oasis:names:tc:xacml:3.0:attribute-category:action", referenceId);
	}

	@Override
	public U bundleEnvironment() throws XacmlObjectStateException {
		return this.bundle("urn:oasis:names:tc:xacml:3.0:attribute-category:environment");
	}

	@Override
	public U bundleEnvironment(String referenceId)
			throws XacmlObjectStateException {
		return this
				.bundle("urn:oasis:names:tc:xacml:3.0:attribute-category:environment", referenceId);
	}

}
