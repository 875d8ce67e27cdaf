/* Stand-in for the maker's XACML library (not available here): a XACML 3.0 or 2.0 request and its XML encoding. */
package com.alvivik.xacml.ctx;

import com.alvivik.xacml.reqresp.AttributeValue;
import com.alvivik.xacml.reqresp.Request;
import com.alvivik.xacml.reqresp.attr.XPathAttribute;
import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.reqresp.impl.util.XMLEscaper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * An immutable XACML request: its version (3 or 2), the 3.0 request flags, and its attribute
 * categories, each an {@link Attributes} holding attributes and optional content.
 * <p>
 * Version 3 encodes a XACML 3.0 Request. Version 2 encodes a XACML 2.0 Request, where the subject
 * categories (urn:oasis:names:tc:xacml:1.0:subject-category:...) become Subject elements with that
 * SubjectCategory, and the 3.0 resource, action and environment categories become Resource, Action
 * and Environment; the 3.0-only parts (flags, RequestDefaults, reference ids, MultiRequests,
 * IncludeInResult) are left out there, and so is content outside resource categories, which 2.0
 * cannot hold. An attribute without a value is written as an Attribute element with no AttributeValue.
 */
public class RequestCtx implements Request {

    /** Namespace of XACML 3.0 requests and responses. */
    public static final String XACML3_NS = "urn:oasis:names:tc:xacml:3.0:core:schema:wd-17";

    /** Namespace of XACML 2.0 request and response contexts. */
    public static final String XACML2_NS = "urn:oasis:names:tc:xacml:2.0:context:schema:os";

    /** Prefix of every XACML element written; unprefixed content keeps no namespace. */
    private static final String PREFIX = "xacml-ctx:";

    private static final String SUBJECT_CATEGORY_PREFIX = "urn:oasis:names:tc:xacml:1.0:subject-category:";

    private static final String RESOURCE = "urn:oasis:names:tc:xacml:3.0:attribute-category:resource";

    private static final String ACTION = "urn:oasis:names:tc:xacml:3.0:attribute-category:action";

    private static final String ENVIRONMENT = "urn:oasis:names:tc:xacml:3.0:attribute-category:environment";

    private static final String ACCESS_SUBJECT = SUBJECT_CATEGORY_PREFIX + "access-subject";

    /** One Attribute: id, value (null for none), issuer (null for none), IncludeInResult. */
    public static class Attribute {

        private final String id;

        private final AttributeValue value;

        private final String issuer;

        private final boolean includeInResult;

        public Attribute(String id, AttributeValue value, String issuer, boolean includeInResult) {
            this.id = id;
            this.value = value;
            this.issuer = issuer;
            this.includeInResult = includeInResult;
        }

        public String getId() {
            return id;
        }

        public AttributeValue getValue() {
            return value;
        }

        public String getIssuer() {
            return issuer;
        }

        public boolean isIncludeInResult() {
            return includeInResult;
        }
    }

    /** One category: its URI, reference id (xml:id, or null), content element (or null), attributes. */
    public static class Attributes {

        private final String category;

        private final String referenceId;

        private final Element content;

        private final List<Attribute> attributes;

        public Attributes(String category, String referenceId, Element content, List<Attribute> attributes) {
            this.category = category;
            this.referenceId = referenceId;
            this.content = content;
            this.attributes = Collections.unmodifiableList(new ArrayList<Attribute>(attributes));
        }

        public String getCategory() {
            return category;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public Element getContent() {
            return content;
        }

        public List<Attribute> getAttributes() {
            return attributes;
        }
    }

    private final int xacmlVersion;

    private final boolean combinedDecision;

    private final boolean returnPolicyIdList;

    private final String xPathVersion;

    private final List<Attributes> attributes;

    private final List<List<String>> multiRequests;

    /**
     * @param xacmlVersion 3 or 2
     * @param combinedDecision the 3.0 CombinedDecision flag
     * @param returnPolicyIdList the 3.0 ReturnPolicyIdList flag
     * @param xPathVersion the 3.0 RequestDefaults XPathVersion, or null for no RequestDefaults
     * @param attributes the categories, in document order
     * @param multiRequests the 3.0 RequestReferences, each a list of referenced xml:ids
     * @throws IllegalArgumentException when the version is neither 3 nor 2
     */
    public RequestCtx(int xacmlVersion, boolean combinedDecision, boolean returnPolicyIdList, String xPathVersion,
            List<Attributes> attributes, List<List<String>> multiRequests) {
        if (xacmlVersion != 3 && xacmlVersion != 2) {
            throw new IllegalArgumentException("Unsupported XACML version " + xacmlVersion);
        }
        this.xacmlVersion = xacmlVersion;
        this.combinedDecision = combinedDecision;
        this.returnPolicyIdList = returnPolicyIdList;
        this.xPathVersion = xPathVersion;
        this.attributes = Collections.unmodifiableList(new ArrayList<Attributes>(attributes));
        List<List<String>> references = new ArrayList<List<String>>();
        for (List<String> reference : multiRequests) {
            references.add(Collections.unmodifiableList(new ArrayList<String>(reference)));
        }
        this.multiRequests = Collections.unmodifiableList(references);
    }

    /**
     * @return the XACML 2.0 element ("Subject", "Resource", "Action" or "Environment") a category
     *         URI maps onto, or null when 2.0 has no place for it
     */
    public static String getXACML2Element(String category) {
        if (category == null) {
            return null;
        } else if (category.startsWith(SUBJECT_CATEGORY_PREFIX)) {
            return "Subject";
        } else if (category.equals(RESOURCE)) {
            return "Resource";
        } else if (category.equals(ACTION)) {
            return "Action";
        } else if (category.equals(ENVIRONMENT)) {
            return "Environment";
        }
        return null;
    }

    public int getXACMLVersion() {
        return xacmlVersion;
    }

    public boolean isCombinedDecision() {
        return combinedDecision;
    }

    public boolean isReturnPolicyIdList() {
        return returnPolicyIdList;
    }

    public String getXPathVersion() {
        return xPathVersion;
    }

    public List<Attributes> getAttributes() {
        return attributes;
    }

    public List<List<String>> getMultiRequests() {
        return multiRequests;
    }

    /**
     * Writes the request as XML without an XML declaration, one element per line, so it can be
     * embedded in another document. XACML elements carry the prefix xacml-ctx.
     *
     * @param output where the XML goes
     * @param charset the encoding of the written text, or null for the platform default
     * @param indenter the indentation, at the level of the Request element
     * @param inclusiveNamespaces not used: the encoder declares every namespace it writes
     * @throws IOException when the charset is unknown or content cannot be serialized
     */
    public void encode(OutputStream output, String charset, Indenter indenter, Set<String> inclusiveNamespaces)
            throws IOException {
        PrintStream out = charset == null ? new PrintStream(output) : new PrintStream(output, false, charset);
        if (xacmlVersion == 3) {
            encode3(out, indenter);
        } else {
            encode2(out, indenter);
        }
        out.flush();
    }

    private void encode3(PrintStream out, Indenter indenter) throws IOException {
        out.println(indenter.makeString() + "<xacml-ctx:Request xmlns:xacml-ctx=\"" + XACML3_NS
                + "\" CombinedDecision=\"" + combinedDecision + "\" ReturnPolicyIdList=\"" + returnPolicyIdList
                + "\">");
        indenter.in();
        if (xPathVersion != null) {
            open(out, indenter, "RequestDefaults", "");
            line(out, indenter, "XPathVersion", "", XMLEscaper.escapeXMLChars(xPathVersion));
            close(out, indenter, "RequestDefaults");
        }
        for (Attributes category : attributes) {
            String id = category.referenceId == null ? "" : " xml:id=" + quote(category.referenceId);
            open(out, indenter, "Attributes", " Category=" + quote(category.category) + id);
            if (category.content != null) {
                encodeContent(out, indenter, "Content", category.content);
            }
            for (Attribute attribute : category.attributes) {
                String head = " AttributeId=" + quote(attribute.id) + " IncludeInResult=\"" + attribute.includeInResult
                        + "\"" + (attribute.issuer == null ? "" : " Issuer=" + quote(attribute.issuer));
                if (attribute.value == null) {
                    out.println(indenter.makeString() + "<" + PREFIX + "Attribute" + head + "/>");
                    continue;
                }
                AttributeValue value = attribute.value;
                String xPathCategory = value instanceof XPathAttribute ? ((XPathAttribute) value).getXPathCategory()
                        : null;
                open(out, indenter, "Attribute", head);
                line(out, indenter, "AttributeValue", " DataType=" + quote(value.getType())
                        + (xPathCategory == null ? "" : " XPathCategory=" + quote(xPathCategory)),
                        XMLEscaper.escapeXMLChars(value.encodeIntoSimpleString()));
                close(out, indenter, "Attribute");
            }
            close(out, indenter, "Attributes");
        }
        if (!multiRequests.isEmpty()) {
            open(out, indenter, "MultiRequests", "");
            for (List<String> references : multiRequests) {
                open(out, indenter, "RequestReference", "");
                for (String reference : references) {
                    out.println(indenter.makeString() + "<" + PREFIX + "AttributesReference ReferenceId="
                            + quote(reference) + "/>");
                }
                close(out, indenter, "RequestReference");
            }
            close(out, indenter, "MultiRequests");
        }
        indenter.out();
        out.println(indenter.makeString() + "</xacml-ctx:Request>");
    }

    /**
     * Subjects and resources keep one element per category bundle; all action and all environment
     * attributes go into the single Action and Environment elements 2.0 allows. Empty Subject,
     * Resource, Action and Environment elements are written where nothing was given, as the 2.0
     * schema requires each of them.
     */
    private void encode2(PrintStream out, Indenter indenter) throws IOException {
        out.println(indenter.makeString() + "<xacml-ctx:Request xmlns:xacml-ctx=\"" + XACML2_NS + "\">");
        indenter.in();
        for (String element : new String[] { "Subject", "Resource", "Action", "Environment" }) {
            boolean single = element.equals("Action") || element.equals("Environment");
            boolean written = false;
            for (Attributes category : attributes) {
                if (!element.equals(getXACML2Element(category.category))) {
                    continue;
                }
                if (!written || !single) {
                    if (written) {
                        close(out, indenter, element);
                    }
                    open(out, indenter, element, element.equals("Subject") ? " SubjectCategory="
                            + quote(category.category) : "");
                    written = true;
                }
                if (category.content != null && element.equals("Resource")) {
                    encodeContent(out, indenter, "ResourceContent", category.content);
                }
                for (Attribute attribute : category.attributes) {
                    AttributeValue value = attribute.value;
                    String head = " AttributeId=" + quote(attribute.id)
                            + (value == null ? "" : " DataType=" + quote(value.getType()))
                            + (attribute.issuer == null ? "" : " Issuer=" + quote(attribute.issuer));
                    if (value == null) {
                        out.println(indenter.makeString() + "<" + PREFIX + "Attribute" + head + "/>");
                        continue;
                    }
                    open(out, indenter, "Attribute", head);
                    line(out, indenter, "AttributeValue", "",
                            XMLEscaper.escapeXMLChars(value.encodeIntoSimpleString()));
                    close(out, indenter, "Attribute");
                }
            }
            if (written) {
                close(out, indenter, element);
            } else {
                out.println(indenter.makeString() + "<" + PREFIX + element
                        + (element.equals("Subject") ? " SubjectCategory=" + quote(ACCESS_SUBJECT) : "") + "/>");
            }
        }
        indenter.out();
        out.println(indenter.makeString() + "</xacml-ctx:Request>");
    }

    /**
     * Writes the content element inside a wrapper element. A content element in no namespace gets
     * xmlns="" on the wrapper, so it stays in no namespace wherever the request is embedded.
     */
    private static void encodeContent(PrintStream out, Indenter indenter, String wrapper, Element content)
            throws IOException {
        StringWriter xml = new StringWriter();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(content), new StreamResult(xml));
        } catch (TransformerException e) {
            throw new IOException("Cannot serialize the content of a request", e);
        }
        open(out, indenter, wrapper, content.getNamespaceURI() == null ? " xmlns=\"\"" : "");
        out.println(indenter.makeString() + xml);
        close(out, indenter, wrapper);
    }

    private static void open(PrintStream out, Indenter indenter, String element, String attributes) {
        out.println(indenter.makeString() + "<" + PREFIX + element + attributes + ">");
        indenter.in();
    }

    private static void close(PrintStream out, Indenter indenter, String element) {
        indenter.out();
        out.println(indenter.makeString() + "</" + PREFIX + element + ">");
    }

    private static void line(PrintStream out, Indenter indenter, String element, String attributes, String text) {
        out.println(indenter.makeString() + "<" + PREFIX + element + attributes + ">" + text + "</" + PREFIX
                + element + ">");
    }

    private static String quote(String value) {
        return "\"" + XMLEscaper.escapeXMLChars(value) + "\"";
    }
}
