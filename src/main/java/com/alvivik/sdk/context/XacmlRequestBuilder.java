package com.alvivik.sdk.context;

import com.alvivik.xacml.ctx.RequestDefaults;
import com.alvivik.xacml.reqresp.AttributeValue;
import com.alvivik.xacml.reqresp.Request;
import com.alvivik.xacml.reqresp.impl.attr.StringAttribute;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Delegates every operation to an InternalRequestBuilder and returns itself so calls can be
 * chained; build returns the Request that the delegate produces.
 */
public class XacmlRequestBuilder extends AbstractBasicRequestBuilder<Request, XacmlRequestBuilder> {
    /**
     * Returns this instance typed as XacmlRequestBuilder, so chained calls keep the concrete type.
     */
    @Override
    XacmlRequestBuilder getThis() {
        return this;
    }

    /**
     * Holds all request state; besides it, this class keeps only includeInResult.
     */
    private InternalRequestBuilder proxyed;

    /**
     * Main copy constructor for basic request builders
     * 
     * @param wrapper XacmlRequestBuilder object reference to copy into a new
     *            object
     */
    public XacmlRequestBuilder(final XacmlRequestBuilder wrapper) {
        // includeInResult is reset to true rather than taken from wrapper; only the delegate's
        // state carries over, through the InternalRequestBuilder copy constructor.
        this.includeInResult = true;
        this.proxyed = new InternalRequestBuilder(wrapper.proxyed);
    }

    /**
     * version is passed unchanged to the delegate.
     */
    public XacmlRequestBuilder(final int version) {
        this.includeInResult = true;

        this.proxyed = new InternalRequestBuilder(version);
    }

    /**
     * Every constructor sets includeInResult to true, the value the overloads without an included
     * argument use.
     */
    public XacmlRequestBuilder() {
        this.includeInResult = true;
        this.proxyed = new InternalRequestBuilder();
    }

    @Deprecated
    public XacmlRequestBuilder addSubjectContent(final File file) throws XacmlObjectStateException {
        // The delegate reads the file; this method only forwards it.
        this.proxyed.addSubjectContent(file);
        return this;
    };

    /**
     * Attribute shortcut for category <tt>Subject</tt>
     * 
     * @param id of the atrribute
     * @param value valuable instance of AttributeValue
     * @param issuer issuer of the attribute value
     * @param included to include in result
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addSubjectAttribute(final String id, final AttributeValue value, final String issuer,
        final boolean included) throws XacmlObjectStateException {
        // Standard XACML access-subject category identifier; the value then goes through
        // addAttribute like any other category.
        return this.addAttribute("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject", id, value, issuer, included);
    }

    /**
     * Attribute shortcut for category <tt>Subject</tt> with default
     * includeInResult
     * 
     * @param id of the atrribute
     * @param value valuable instance of AttributeValue
     * @param issuer issuer of the attribute value
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addSubjectAttribute(final String id, final AttributeValue value, final String issuer)
        throws XacmlObjectStateException {
        // Uses the builder-wide includeInResult, which the constructors set to true.
        return this.addSubjectAttribute(id, value, issuer, this.includeInResult);
    }

    /**
     * Attribute shortcut for category <tt>Subject</tt>
     * 
     * @param id of the atrribute
     * @param value String representation of attribute value, using the default
     *            data type.
     * @param issuer issuer of the attribute value
     * @param included to include in result
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addSubjectAttribute(final String id, final String value, final String issuer,
        final boolean included) throws XacmlObjectStateException {
        // A plain String is wrapped in StringAttribute, so the attribute gets StringAttribute's
        // data type whatever its text looks like.
        return this.addSubjectAttribute(id, new StringAttribute(value), issuer, included);
    }

    /**
     * Attribute shortcut for category <tt>Subject</tt> with default
     * includeInResult
     * 
     * @param id of the atrribute
     * @param value String representation of attribute value, using the default
     *            data type.
     * @param issuer issuer of the attribute value
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addSubjectAttribute(final String id, final String value, final String issuer)
        throws XacmlObjectStateException {
        return this.addSubjectAttribute(id, new StringAttribute(value), issuer);
    }

    @Deprecated
    public XacmlRequestBuilder addResourceContent(final File file) throws XacmlObjectStateException {
        this.proxyed.addResourceContent(file);
        return this;
    };

    /**
     * Resource attribute helper
     * 
     * @param id of the atrribute
     * @param value valuable instance of AttributeValue
     * @param issuer issuer of the attribute value
     * @param included to include in result
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addResourceAttribute(final String id, final AttributeValue value, final String issuer,
        final boolean included) throws XacmlObjectStateException {
        // Standard XACML 3.0 resource category identifier.
        return this.addAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", id, value, issuer, included);
    }

    /**
     * Resource attribute helper with default includeInResult
     * 
     * @param id of the atrribute
     * @param value valuable instance of AttributeValue
     * @param issuer issuer of the attribute value
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addResourceAttribute(final String id, final AttributeValue value, final String issuer)
        throws XacmlObjectStateException {
        return this.addResourceAttribute(id, value, issuer, this.includeInResult);
    }

    /**
     * Resource attribute helper
     * 
     * @param id of the atrribute
     * @param value String representation of attribute value, using the default
     *            data type.
     * @param issuer issuer of the attribute value
     * @param included to include in result
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addResourceAttribute(final String id, final String value, final String issuer,
        final boolean included) throws XacmlObjectStateException {
        return this.addResourceAttribute(id, new StringAttribute(value), issuer, included);
    }

    /**
     * Resource attribute helper with default includeInResult
     * 
     * @param id of the atrribute
     * @param value String representation of attribute value, using the default
     *            data type.
     * @param issuer issuer of the attribute value
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addResourceAttribute(final String id, final String value, final String issuer)
        throws XacmlObjectStateException {
        return this.addResourceAttribute(id, new StringAttribute(value), issuer);
    }

    @Deprecated
    public XacmlRequestBuilder addActionContent(final File file) throws XacmlObjectStateException {
        this.proxyed.addActionContent(file);
        return this;
    };

    /**
     * Action attribute helper
     * 
     * @param id of the atrribute
     * @param value valuable instance of AttributeValue
     * @param issuer issuer of the attribute value
     * @param included to include in result
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addActionAttribute(final String id, final AttributeValue value, final String issuer,
        final boolean included) throws XacmlObjectStateException {
        // Standard XACML 3.0 action category identifier.
        return this.addAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:action", id, value, issuer, included);
    }

    /**
     * Action attribute helper with default includeInResult
     * 
     * @param id of the atrribute
     * @param value valuable instance of AttributeValue
     * @param issuer issuer of the attribute value
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addActionAttribute(final String id, final AttributeValue value, final String issuer)
        throws XacmlObjectStateException {
        return this.addActionAttribute(id, value, issuer, this.includeInResult);
    }

    /**
     * Action attribute helper
     * 
     * @param id of the atrribute
     * @param value String representation of attribute value, using the default
     *            data type.
     * @param issuer issuer of the attribute value
     * @param included to include in result
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addActionAttribute(final String id, final String value, final String issuer,
        final boolean included) throws XacmlObjectStateException {
        return this.addActionAttribute(id, new StringAttribute(value), issuer, included);
    }

    /**
     * Action attribute helper with default includeInResult
     * 
     * @param id of the atrribute
     * @param value String representation of attribute value, using the default
     *            data type.
     * @param issuer issuer of the attribute value
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addActionAttribute(final String id, final String value, final String issuer)
        throws XacmlObjectStateException {
        return this.addActionAttribute(id, new StringAttribute(value), issuer);
    }

    @Deprecated
    public XacmlRequestBuilder addEnvironmentContent(final File file) throws XacmlObjectStateException {
        this.proxyed.addEnvironmentContent(file);
        return this;
    };

    /**
     * Environment attribute helper
     * 
     * @param id of the atrribute
     * @param value valuable instance of AttributeValue
     * @param issuer issuer of the attribute value
     * @param included to include in result
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addEnvironmentAttribute(final String id, final AttributeValue value,
        final String issuer, final boolean included) throws XacmlObjectStateException {
        // Standard XACML 3.0 environment category identifier.
        return this.addAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:environment", id, value, issuer, included);
    }

    /**
     * Environment attribute helper with default includeInResult
     * 
     * @param id of the atrribute
     * @param value valuable instance of AttributeValue
     * @param issuer issuer of the attribute value
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addEnvironmentAttribute(final String id, final AttributeValue value, final String issuer)
        throws XacmlObjectStateException {
        return this.addEnvironmentAttribute(id, value, issuer, this.includeInResult);
    }

    /**
     * Environment attribute helper
     * 
     * @param id of the atrribute
     * @param value String representation of attribute value, using the default
     *            data type.
     * @param issuer issuer of the attribute value
     * @param included to include in result
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addEnvironmentAttribute(final String id, final String value, final String issuer,
        final boolean included) throws XacmlObjectStateException {
        return this.addEnvironmentAttribute(id, new StringAttribute(value), issuer, included);
    }

    /**
     * Environment attribute helper with default includeInResult
     * 
     * @param id of the atrribute
     * @param value String representation of attribute value, using the default
     *            data type.
     * @param issuer issuer of the attribute value
     * @return this builder
     */
    @Deprecated
    public XacmlRequestBuilder addEnvironmentAttribute(final String id, final String value, final String issuer)
        throws XacmlObjectStateException {
        return this.addEnvironmentAttribute(id, new StringAttribute(value), issuer);
    }

    /**
     * @deprecated Use {@link #addAttribute(String, String, AttributeValue, String, boolean)} instead.
     */
    @Deprecated
    public XacmlRequestBuilder addAttribute(final String category, final String identifier, final String dataType, final String value, final String issuer, final boolean included)
        throws XacmlObjectStateException {
        // The data type and value go to the delegate as raw strings, without wrapping in an
        // AttributeValue.
        this.proxyed.addAttribute(category, identifier, dataType, value, issuer, included);
        return this;
    };

    @Deprecated
    public XacmlRequestBuilder addAttribute(final String cat, final String id, final AttributeValue value, final String issuer)
        throws XacmlObjectStateException {
        // Uses the builder-wide includeInResult, which the constructors set to true.
        return this.addAttribute(cat, id, value, issuer, this.includeInResult);
    }

    /**
     * @param value the value to add in its String representation
     */
    @Deprecated
    public XacmlRequestBuilder addAttribute(final String cat, final String id, final String value, final String issuer, final boolean included)
        throws XacmlObjectStateException {
        // The String value is wrapped in StringAttribute before reaching the main overload.
        return this.addAttribute(cat, id, new StringAttribute(value), issuer, included);
    }

    /**
     * @param value the value to add in its String representation
     */
    @Deprecated
    public XacmlRequestBuilder addAttribute(final String cat, final String id, final String value, final String issuer)
        throws XacmlObjectStateException {
        return this.addAttribute(cat, id, new StringAttribute(value), issuer);
    }

    @Override
    @Deprecated
    public XacmlRequestBuilder addAttribute(final String cat, final String id, final AttributeValue value, final String issuer, final boolean included)
        throws XacmlObjectStateException {
        // All AttributeValue-based overloads end here and reach the delegate through this one
        // call.
        this.proxyed.addAttribute(cat, id, value, issuer, included);
        return this;
    }

    @Deprecated
    public XacmlRequestBuilder addContent(final String category, final File file) throws XacmlObjectStateException {
        // The delegate reads the file; this method only forwards it.
        this.proxyed.addContent(category, file);
        return this;
    };

    @Override
    public XacmlRequestBuilder addContent(final String category, final Document content) throws XacmlObjectStateException {
        this.proxyed.addContent(category, content);
        return this;
    }

    /**
     * @see com.alvivik.sdk.context.BasicRequestBuilder#setRequestDefaults(String)
     */
    @Override
    public XacmlRequestBuilder setRequestDefaults(String xPathVersion) {
        // The XPath version is wrapped in a RequestDefaults before forwarding. Unlike the
        // DomRequestBuilder override, this one declares no checked exception.
        RequestDefaults requestDefaults = new RequestDefaults(3, xPathVersion);
        this.proxyed.setRequestDefaults(requestDefaults);
        return this;
    };

    /**
     * @deprecated Use {@link #setRequestDefaults(String)} instead.
     */
    @Deprecated
    public XacmlRequestBuilder setRequestDefaults(final RequestDefaults req) {
        // The given RequestDefaults is forwarded as is.
        this.proxyed.setRequestDefaults(req);
        return this;
    };

    /**
     * Sets the behavior to return a combined decision
     * 
     * @param value true
     * @return the same builder instance
     */
    @Override
    public XacmlRequestBuilder setCombined(final boolean value) {
        // Declares no XacmlObjectStateException, so anything the delegate throws here can only be
        // unchecked.
        this.proxyed.setCombined(value);
        return this;
    }

    /**
     * Sets the behavior to return the list of informations about policies that evaluated this request
     * 
     * @param value true
     * @return the same builder instance
     */
    @Override
    public XacmlRequestBuilder setReturnPolicyIdList(final boolean value) {
        this.proxyed.setReturnPolicyIdList(value);
        return this;
    }

    @Override
    public Request build() throws XacmlObjectStateException {
        // Builds through the delegate; this class performs no freezing of its own.
        return this.proxyed.build();
    };

    @Override
    public XacmlRequestBuilder bundle(final String category) throws XacmlObjectStateException {
        // How a null category is handled is up to the delegate.
        this.proxyed.bundle(category);
        return this;
    };

    /**
     * Builds a request element by parsing an XML file holding a XACML Request
     * 
     * @param filePath path of the request file
     * @return the parsed request element
     * @throws IOException in case something occurred when reading from file
     */
    public static Element buildRequestFromFile(final String filePath)
        throws XacmlObjectStateException, IOException {
        // Static; it neither uses nor changes any builder state.
        return InternalRequestBuilder.buildRequestFromFile(filePath);
    }

    @Override
    public XacmlRequestBuilder bundle(final String category, final String referenceId) throws XacmlObjectStateException {
        this.proxyed.bundle(category, referenceId);
        return this;
    }

    @Override
    public XacmlRequestBuilder addMDPRequest(final String... references) {
        // Declares no checked exception, so failures of the delegate here can only be unchecked.
        this.proxyed.addMDPRequest(references);
        return this;
    }

    /**
     * @see com.alvivik.sdk.context.XacmlRequestBuilder#copy()
     */
    @Override
    public XacmlRequestBuilder copy() {
        // The copy gets its own delegate from the copy constructor, with includeInResult reset to
        // true.
        return new XacmlRequestBuilder(this);
    }

}
