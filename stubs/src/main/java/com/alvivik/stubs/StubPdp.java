/* Stand-in for the decision engine of the maker's policy server (not available here): decides XACML requests by StubRules. */
package com.alvivik.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns a XACML 3.0 or 2.0 Request element into the Response element of the same version, and
 * records what the rules matched in a trace element.
 */
public final class StubPdp {

    public static final String XACML3 = "urn:oasis:names:tc:xacml:3.0:core:schema:wd-17";
    public static final String XACML2 = "urn:oasis:names:tc:xacml:2.0:context:schema:os";
    /** The namespace and name of the trace element, as PDPConnectionProperties defaults them. */
    public static final String TRACE_NAMESPACE = "http://alvivik.com/delegent/trace";
    public static final String TRACE_NAME = "Trace";

    private static final String ACCESS_SUBJECT = "urn:oasis:names:tc:xacml:1.0:subject-category:access-subject";
    private static final String CATEGORY_PREFIX = "urn:oasis:names:tc:xacml:3.0:attribute-category:";

    private final StubRules rules;

    public StubPdp(StubRules rules) {
        this.rules = rules;
    }

    /** @return a new empty document */
    public static Document newDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param request the XACML Request, or null
     * @param trace receives a line for each rule matched, may be null
     * @return the Response: one Result, or one per RequestReference; Indeterminate when request is no
     *         XACML Request
     */
    public Element respond(Element request, List<String> trace) {
        String ns = request == null ? XACML3 : request.getNamespaceURI();
        boolean isRequest = request != null && "Request".equals(request.getLocalName())
                && (XACML3.equals(ns) || XACML2.equals(ns));
        if (!isRequest) {
            ns = XACML3;
        }
        Element response = newDocument().createElementNS(ns, "Response");
        if (!isRequest) {
            addResult(response, "Indeterminate", "urn:oasis:names:tc:xacml:1.0:status:syntax-error", "No XACML Request in the body");
        } else if (XACML2.equals(ns)) {
            addResult(response, rules.decide(attributes2(request), trace), null, null);
        } else {
            List<Element> attributesElements = children(request, "Attributes");
            Element multi = first(request, "MultiRequests");
            if (multi == null) {
                addResult(response, rules.decide(attributes3(attributesElements), trace), null, null);
            } else {
                for (Element reference : children(multi, "RequestReference")) {
                    List<Element> referenced = new ArrayList<Element>();
                    for (Element ref : children(reference, "AttributesReference")) {
                        for (Element attributes : attributesElements) {
                            if (ref.getAttribute("ReferenceId").equals(attributes.getAttributeNS(XMLConstants.XML_NS_URI, "id"))) {
                                referenced.add(attributes);
                            }
                        }
                    }
                    addResult(response, rules.decide(attributes3(referenced), trace), null, null);
                }
            }
        }
        return response;
    }

    /** @return a trace element holding the lines, and the transaction id when there is one */
    public Element trace(List<String> lines, String transactionId) {
        Document doc = newDocument();
        Element trace = doc.createElementNS(TRACE_NAMESPACE, "t:" + TRACE_NAME);
        if (transactionId != null) {
            trace.setAttribute("transactionId", transactionId);
        }
        for (String line : lines) {
            Element match = doc.createElementNS(TRACE_NAMESPACE, "t:Match");
            match.setTextContent(line);
            trace.appendChild(match);
        }
        return trace;
    }

    /** @return the values of the XACML 3.0 Attributes elements, by StubRules.key */
    public static Map<String, List<String>> attributes3(List<Element> attributesElements) {
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        for (Element attributes : attributesElements) {
            addValues(attributes, attributes.getAttribute("Category"), values);
        }
        return values;
    }

    /** @return the values of a XACML 2.0 Request, by StubRules.key with the 3.0 category names */
    static Map<String, List<String>> attributes2(Element request) {
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        for (Element subject : children(request, "Subject")) {
            String category = subject.getAttribute("SubjectCategory");
            addValues(subject, category.isEmpty() ? ACCESS_SUBJECT : category, values);
        }
        for (String part : new String[] {"Resource", "Action", "Environment"}) {
            for (Element element : children(request, part)) {
                addValues(element, CATEGORY_PREFIX + part.toLowerCase(), values);
            }
        }
        return values;
    }

    private static void addValues(Element parent, String category, Map<String, List<String>> values) {
        for (Element attribute : children(parent, "Attribute")) {
            String key = StubRules.key(category, attribute.getAttribute("AttributeId"));
            for (Element value : children(attribute, "AttributeValue")) {
                if (!values.containsKey(key)) {
                    values.put(key, new ArrayList<String>());
                }
                values.get(key).add(value.getTextContent().trim());
            }
        }
    }

    private static void addResult(Element response, String decision, String statusCode, String message) {
        String ns = response.getNamespaceURI();
        Document doc = response.getOwnerDocument();
        Element result = (Element) response.appendChild(doc.createElementNS(ns, "Result"));
        result.appendChild(doc.createElementNS(ns, "Decision")).setTextContent(decision);
        Element status = (Element) result.appendChild(doc.createElementNS(ns, "Status"));
        Element code = (Element) status.appendChild(doc.createElementNS(ns, "StatusCode"));
        code.setAttribute("Value", statusCode == null ? "urn:oasis:names:tc:xacml:1.0:status:ok" : statusCode);
        if (message != null) {
            status.appendChild(doc.createElementNS(ns, "StatusMessage")).setTextContent(message);
        }
    }

    /** @return the child elements with that local name */
    public static List<Element> children(Element parent, String localName) {
        List<Element> found = new ArrayList<Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && localName.equals(child.getLocalName())) {
                found.add((Element) child);
            }
        }
        return found;
    }

    private static Element first(Element parent, String localName) {
        List<Element> found = children(parent, localName);
        return found.isEmpty() ? null : found.get(0);
    }
}
