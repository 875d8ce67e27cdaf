/*
 * Declares the fluent builder that a BuildablePDPConnection hands out through getBuilder(). Each
 * method returns a PDPRequestBuilder, so calls chain as in the example, and every method except
 * copy() may throw XacmlObjectStateException. The methods come in families: generic ones that take
 * a category argument, and shortcuts for subject, resource, action and environment. Each family
 * has overloads that take content as a DOM Document or a String, and values as an AttributeValue
 * or a String.
 */
package com.alvivik.sdk.context;

import com.alvivik.xacml.reqresp.AttributeValue;

import org.w3c.dom.Document;

/**
 * Builds the XACML request that a {@link com.alvivik.sdk.connections.BuildablePDPConnection} evaluates.
 * Obtain one from the connection's getBuilder(); every setter returns the builder, for chaining.
 */
public interface PDPRequestBuilder {

    PDPRequestBuilder includeFollowingAttributesInResult(boolean value) throws XacmlObjectStateException;

    PDPRequestBuilder issueFollowingAttributesAs(String issuer) throws XacmlObjectStateException;

    PDPRequestBuilder addContent(String category, Document content) throws XacmlObjectStateException;

    /**
     * Content as a String instead of an already parsed Document; how the text is read is left to
     * the implementation.
     */
    PDPRequestBuilder addContent(String category, String content) throws XacmlObjectStateException;

    PDPRequestBuilder addAttribute(String category, String id, AttributeValue value) throws XacmlObjectStateException;

    /**
     * The value as a plain string, beside the AttributeValue overload; there is no data type
     * parameter here.
     */
    PDPRequestBuilder addAttribute(String category, String id, String value) throws XacmlObjectStateException;

    /**
     * Defaults arrive as a single string rather than a structured object.
     */
    PDPRequestBuilder setRequestDefaults(String defaults) throws XacmlObjectStateException;

    PDPRequestBuilder setCombined(boolean combined) throws XacmlObjectStateException;

    PDPRequestBuilder setReturnPolicyIdList(boolean returnPolicyIdList) throws XacmlObjectStateException;

    /**
     * The no-argument bundle takes no category; the next two overloads narrow it to one category
     * and then add a reference id.
     */
    PDPRequestBuilder bundle() throws XacmlObjectStateException;

    PDPRequestBuilder bundle(String category) throws XacmlObjectStateException;

    PDPRequestBuilder bundle(String category, String referenceId) throws XacmlObjectStateException;

    /**
     * Reference ids arrive as varargs, so the signature also accepts a call with none.
     */
    PDPRequestBuilder addMDPRequest(String... mdpRequests) throws XacmlObjectStateException;

    /**
     * The only method without a checked exception, so it can be called without a try block.
     */
    PDPRequestBuilder copy();

    PDPRequestBuilder addSubjectContent(String content) throws XacmlObjectStateException;

    PDPRequestBuilder addSubjectContent(Document content) throws XacmlObjectStateException;

    PDPRequestBuilder addSubjectAttribute(String id, AttributeValue value) throws XacmlObjectStateException;

    PDPRequestBuilder addSubjectAttribute(String id, String value) throws XacmlObjectStateException;

    PDPRequestBuilder addResourceContent(String content) throws XacmlObjectStateException;

    PDPRequestBuilder addResourceContent(Document content) throws XacmlObjectStateException;

    PDPRequestBuilder addResourceAttribute(String id, AttributeValue value) throws XacmlObjectStateException;

    PDPRequestBuilder addResourceAttribute(String id, String value) throws XacmlObjectStateException;

    PDPRequestBuilder addActionContent(String content) throws XacmlObjectStateException;

    PDPRequestBuilder addActionContent(Document content) throws XacmlObjectStateException;

    PDPRequestBuilder addActionAttribute(String id, AttributeValue value) throws XacmlObjectStateException;

    PDPRequestBuilder addActionAttribute(String id, String value) throws XacmlObjectStateException;

    PDPRequestBuilder addEnvironmentContent(String content) throws XacmlObjectStateException;

    PDPRequestBuilder addEnvironmentContent(Document content) throws XacmlObjectStateException;

    PDPRequestBuilder addEnvironmentAttribute(String id, AttributeValue value) throws XacmlObjectStateException;

    PDPRequestBuilder addEnvironmentAttribute(String id, String value) throws XacmlObjectStateException;

    /**
     * Each category shortcut comes in two forms, matching the generic bundle overloads: without
     * and with a reference id.
     */
    PDPRequestBuilder bundleSubject() throws XacmlObjectStateException;

    PDPRequestBuilder bundleSubject(String referenceId) throws XacmlObjectStateException;

    PDPRequestBuilder bundleResource() throws XacmlObjectStateException;

    PDPRequestBuilder bundleResource(String referenceId) throws XacmlObjectStateException;

    PDPRequestBuilder bundleAction() throws XacmlObjectStateException;

    PDPRequestBuilder bundleAction(String referenceId) throws XacmlObjectStateException;

    PDPRequestBuilder bundleEnvironment() throws XacmlObjectStateException;

    PDPRequestBuilder bundleEnvironment(String referenceId) throws XacmlObjectStateException;
}
