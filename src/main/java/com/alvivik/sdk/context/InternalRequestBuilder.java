package com.alvivik.sdk.context;

import com.alvivik.sdk.utility.XMLUtility;
import com.alvivik.xacml.ParsingException;
import com.alvivik.xacml.UnknownIdentifierException;
import com.alvivik.xacml.attr.AttributeFactory;
import com.alvivik.xacml.ctx.RequestCtx;
import com.alvivik.xacml.ctx.RequestDefaults;
import com.alvivik.xacml.reqresp.AttributeValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The state behind a {@link XacmlRequestBuilder}, built into a {@link RequestCtx}.
 * <p>
 * Attributes and content added to a category stay pending until the category is bundled into one
 * Attributes element (optionally with a reference id); build() bundles every category still
 * pending, in the order the categories were first added, and then freezes the builder. A version 2
 * builder only takes the categories XACML 2.0 has (subject categories, resource, action,
 * environment), content only for resources, and only attributes with a value; the 3.0-only
 * settings are kept but not written for 2.0.
 */
class InternalRequestBuilder {

    private static final String FROZEN = "This request object has already been constructed";

    /** Attributes and content of one category that is not yet bundled. */
    private static final class Pending {

        final List<RequestCtx.Attribute> attributes = new ArrayList<RequestCtx.Attribute>();

        Document content;
    }

    private final int version;

    private boolean frozen = false;

    private String xPathVersion = null;

    private boolean combined = false;

    private boolean returnPolicyIdList = false;

    /** Bundled categories, in bundling order; Attributes objects are immutable, so copies share them. */
    private final List<RequestCtx.Attributes> bundled = new ArrayList<RequestCtx.Attributes>();

    private final Map<String, Pending> pending = new LinkedHashMap<String, Pending>();

    private final List<List<String>> multiRequests = new ArrayList<List<String>>();

    /** A XACML 3.0 builder. */
    InternalRequestBuilder() {
        this(3);
    }

    /**
     * @param version 3 for XACML 3.0, 2 for XACML 2.0
     * @throws IllegalArgumentException for any other version
     */
    InternalRequestBuilder(int version) {
        if (version != 3 && version != 2) {
            throw new IllegalArgumentException("Unsupported XACML version " + version);
        }
        this.version = version;
    }

    /**
     * Copies the state of other, not frozen even when other is; pending content documents are
     * shared, like in DomRequestBuilder, and read when bundled.
     */
    InternalRequestBuilder(InternalRequestBuilder other) {
        this.version = other.version;
        this.xPathVersion = other.xPathVersion;
        this.combined = other.combined;
        this.returnPolicyIdList = other.returnPolicyIdList;
        this.bundled.addAll(other.bundled);
        for (Map.Entry<String, Pending> entry : other.pending.entrySet()) {
            Pending copy = new Pending();
            copy.attributes.addAll(entry.getValue().attributes);
            copy.content = entry.getValue().content;
            this.pending.put(entry.getKey(), copy);
        }
        this.multiRequests.addAll(other.multiRequests);
    }

    /**
     * @param value the value, or null (3.0 only) for an Attribute without AttributeValue
     * @throws XacmlObjectStateException when frozen, category or id is null, or a 2.0 builder gets
     *             a category 2.0 lacks or no value
     */
    void addAttribute(String category, String id, AttributeValue value, String issuer, boolean includeInResult)
        throws XacmlObjectStateException {
        checkCategory(category);
        if (id == null) {
            throw new XacmlObjectStateException("An attribute needs an id");
        }
        if (version == 2 && value == null) {
            throw new XacmlObjectStateException("A XACML 2.0 attribute needs a value: " + id);
        }
        pendingFor(category).attributes.add(new RequestCtx.Attribute(id, value, issuer, includeInResult));
    }

    /**
     * @throws XacmlObjectStateException as the other addAttribute does, and when the data type is
     *             unknown or cannot hold the value
     */
    void addAttribute(String category, String id, String dataType, String value, String issuer,
        boolean includeInResult) throws XacmlObjectStateException {
        AttributeValue attributeValue;
        try {
            attributeValue = AttributeFactory.getInstance().createValue(dataType, value);
        } catch (UnknownIdentifierException e) {
            throw new XacmlObjectStateException("Unknown data type " + dataType, e);
        } catch (ParsingException e) {
            throw new XacmlObjectStateException("Invalid " + dataType + " value: " + value, e);
        }
        addAttribute(category, id, attributeValue, issuer, includeInResult);
    }

    /**
     * Sets the category's content, replacing earlier content; its document element is copied when
     * the category is bundled.
     *
     * @throws XacmlObjectStateException when frozen, the category is null, the document is null or
     *             empty, or a 2.0 builder gets a category other than resource
     */
    void addContent(String category, Document content) throws XacmlObjectStateException {
        checkCategory(category);
        if (content == null || content.getDocumentElement() == null) {
            throw new XacmlObjectStateException("No content document for " + category);
        }
        if (version == 2 && !"Resource".equals(RequestCtx.getXACML2Element(category))) {
            throw new XacmlObjectStateException("XACML 2.0 has content only for resources, not for " + category);
        }
        pendingFor(category).content = content;
    }

    /** Reads the file with XMLUtility.fileToDOMDocument and adds it as content. */
    void addContent(String category, File file) throws XacmlObjectStateException {
        addContent(category, XMLUtility.fileToDOMDocument(file));
    }

    void addSubjectContent(File file) throws XacmlObjectStateException {
        addContent("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject", file);
    }

    void addResourceContent(File file) throws XacmlObjectStateException {
        addContent("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", file);
    }

    void addActionContent(File file) throws XacmlObjectStateException {
        addContent("urn:oasis:names:tc:xacml:3.0:attribute-category:action", file);
    }

    void addEnvironmentContent(File file) throws XacmlObjectStateException {
        addContent("urn:oasis:names:tc:xacml:3.0:attribute-category:environment", file);
    }

    /**
     * Takes the XPath version of the defaults (null defaults remove it); their XACML version is
     * ignored, the builder keeps its own.
     *
     * @throws IllegalStateException when frozen
     */
    void setRequestDefaults(RequestDefaults defaults) {
        checkNotFrozenUnchecked();
        this.xPathVersion = defaults == null ? null : defaults.getXPathVersion();
    }

    /** @throws IllegalStateException when frozen */
    void setCombined(boolean value) {
        checkNotFrozenUnchecked();
        this.combined = value;
    }

    /** @throws IllegalStateException when frozen */
    void setReturnPolicyIdList(boolean value) {
        checkNotFrozenUnchecked();
        this.returnPolicyIdList = value;
    }

    /**
     * Adds one RequestReference with the given ids; null or no ids add nothing.
     *
     * @throws IllegalStateException when frozen
     */
    void addMDPRequest(String... references) {
        checkNotFrozenUnchecked();
        if (references != null && references.length > 0) {
            multiRequests.add(new ArrayList<String>(Arrays.asList(references)));
        }
    }

    /**
     * Bundles the category without a reference id; null bundles every pending category.
     *
     * @throws XacmlObjectStateException when frozen
     */
    void bundle(String category) throws XacmlObjectStateException {
        checkNotFrozen();
        if (category == null) {
            bundleAll();
        } else {
            bundle(category, null);
        }
    }

    /**
     * Turns the category's pending attributes and content into one Attributes element with the
     * reference id (null for none); nothing pending adds nothing. Later additions to the category
     * start a new element.
     *
     * @throws XacmlObjectStateException when frozen
     */
    void bundle(String category, String referenceId) throws XacmlObjectStateException {
        checkNotFrozen();
        Pending p = pending.remove(category);
        if (p != null && (!p.attributes.isEmpty() || p.content != null)) {
            Element content = p.content == null ? null : (Element) p.content.getDocumentElement().cloneNode(true);
            bundled.add(new RequestCtx.Attributes(category, referenceId, content, p.attributes));
        }
    }

    /**
     * Bundles what is still pending, freezes this builder and returns the request.
     *
     * @throws XacmlObjectStateException when already built
     */
    RequestCtx build() throws XacmlObjectStateException {
        checkNotFrozen();
        bundleAll();
        frozen = true;
        return new RequestCtx(version, combined, returnPolicyIdList, xPathVersion, bundled, multiRequests);
    }

    /**
     * @return the document element of the parsed file
     * @throws IOException when the file does not exist or is not a plain file
     * @throws XacmlObjectStateException when it cannot be read or parsed
     */
    static Element buildRequestFromFile(String filePath) throws XacmlObjectStateException, IOException {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        return XMLUtility.fileToDOMDocument(file).getDocumentElement();
    }

    private void bundleAll() throws XacmlObjectStateException {
        for (String category : new ArrayList<String>(pending.keySet())) {
            bundle(category, null);
        }
    }

    private Pending pendingFor(String category) {
        Pending p = pending.get(category);
        if (p == null) {
            p = new Pending();
            pending.put(category, p);
        }
        return p;
    }

    private void checkCategory(String category) throws XacmlObjectStateException {
        checkNotFrozen();
        if (category == null) {
            throw new XacmlObjectStateException("No attribute category given");
        }
        if (version == 2 && RequestCtx.getXACML2Element(category) == null) {
            throw new XacmlObjectStateException("XACML 2.0 has no place for category " + category);
        }
    }

    private void checkNotFrozen() throws XacmlObjectStateException {
        if (frozen) {
            throw new XacmlObjectStateException(FROZEN);
        }
    }

    private void checkNotFrozenUnchecked() {
        if (frozen) {
            throw new IllegalStateException(FROZEN);
        }
    }
}
