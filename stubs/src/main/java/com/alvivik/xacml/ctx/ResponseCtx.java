/* Stand-in for the maker's XACML library (not available here): a XACML 3.0 or 2.0 response read from DOM. */
package com.alvivik.xacml.ctx;

import com.alvivik.xacml.ParsingException;
import com.alvivik.xacml.reqresp.Response;
import com.alvivik.xacml.reqresp.Result;
import com.alvivik.xacml.reqresp.impl.Status;
import com.alvivik.xacml.reqresp.impl.StatusDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Results of a XACML response: each one's Decision and Status. Other parts of a Result
 * (obligations, advice, attributes, policy identifiers) are not read.
 */
public class ResponseCtx implements Response {

    private static final List<String> DECISIONS = Arrays.asList(Result.PERMIT, Result.DENY, Result.NOT_APPLICABLE,
            Result.INDETERMINATE);

    /** A Decision and the Status that came with it. */
    private static final class ResultImpl implements Result {

        private final String decision;

        private final Status status;

        ResultImpl(String decision, Status status) {
            this.decision = decision;
            this.status = status;
        }

        @Override
        public String getDecision() {
            return decision;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    private final List<Result> results;

    private ResponseCtx(List<Result> results) {
        this.results = Collections.unmodifiableList(results);
    }

    /**
     * Reads a Response element: XACML 3.0 (namespace {@value RequestCtx#XACML3_NS}) when the
     * defaults give version 3, otherwise XACML 2.0 ({@value RequestCtx#XACML2_NS}). A Status gives
     * its StatusCode values outermost first, its StatusMessage text (or null) and its StatusDetail
     * element (or null) wrapped by StatusDetail.getInstance.
     *
     * @param root the Response element
     * @param defaults the version to read; null reads 2.0
     * @return the response
     * @throws ParsingException when root is null or not a Response of that version, it has no Result,
     *             a Result has no Decision or an unknown one, or a Status has no StatusCode
     */
    public static ResponseCtx getInstance(Element root, RequestDefaults defaults) throws ParsingException {
        String namespace = defaults != null && defaults.getXACMLVersion() == 3 ? RequestCtx.XACML3_NS
                : RequestCtx.XACML2_NS;
        if (root == null) {
            throw new ParsingException("No Response element");
        }
        if (!"Response".equals(root.getLocalName()) || !namespace.equals(root.getNamespaceURI())) {
            throw new ParsingException("Expected a Response in " + namespace + " but got {" + root.getNamespaceURI()
                    + "}" + root.getLocalName());
        }
        List<Result> results = new ArrayList<Result>();
        for (Element result : children(root, namespace, "Result")) {
            Element decision = child(result, namespace, "Decision");
            if (decision == null) {
                throw new ParsingException("A Result has no Decision");
            }
            String value = decision.getTextContent().trim();
            if (!DECISIONS.contains(value)) {
                throw new ParsingException("Unknown decision: " + value);
            }
            Element status = child(result, namespace, "Status");
            results.add(new ResultImpl(value, status == null ? null : readStatus(status, namespace)));
        }
        if (results.isEmpty()) {
            throw new ParsingException("A Response has no Result");
        }
        return new ResponseCtx(results);
    }

    private static Status readStatus(Element status, String namespace) throws ParsingException {
        List<String> codes = new ArrayList<String>();
        for (Element code = child(status, namespace, "StatusCode"); code != null;
                code = child(code, namespace, "StatusCode")) {
            codes.add(code.getAttribute("Value"));
        }
        if (codes.isEmpty()) {
            throw new ParsingException("A Status has no StatusCode");
        }
        Element message = child(status, namespace, "StatusMessage");
        Element detail = child(status, namespace, "StatusDetail");
        return new Status(codes, message == null ? null : message.getTextContent(),
                detail == null ? null : StatusDetail.getInstance(detail, Collections.<String>emptySet()));
    }

    /** @return the child elements with that namespace and local name, in document order */
    private static List<Element> children(Element parent, String namespace, String localName) {
        List<Element> found = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())
                    && namespace.equals(node.getNamespaceURI())) {
                found.add((Element) node);
            }
        }
        return found;
    }

    /** @return the first such child element, or null */
    private static Element child(Element parent, String namespace, String localName) {
        List<Element> found = children(parent, namespace, localName);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public List<Result> getResults() {
        return results;
    }
}
