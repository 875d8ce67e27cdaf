/* Stand-in for the maker's XACML library (not available here): an expression whose evaluation was Indeterminate. */
package com.alvivik.xacml.reqresp.impl.constraints;

import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.constraints.MatchOrExpressionVisitor;
import com.alvivik.xacml.reqresp.impl.Status;
import com.alvivik.xacml.reqresp.impl.StatusDetail;
import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.reqresp.impl.util.NamespaceDecls;
import com.alvivik.xacml.reqresp.impl.util.XMLEscaper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Stands for a value (or bag) of a data type that could not be computed, with the Status saying why.
 */
public class IndeterminateExpression implements Expression {

    private final String dataType;

    private final boolean bag;

    private final Status status;

    /**
     * @param isBag true when the missing result is a bag
     * @param status why it is Indeterminate, or null
     */
    public IndeterminateExpression(String dataType, boolean isBag, Status status) {
        this.dataType = dataType;
        this.bag = isBag;
        this.status = status;
    }

    public String getDataType() {
        return dataType;
    }

    public boolean isBag() {
        return bag;
    }

    public Status getStatus() {
        return status;
    }

    /** Compares data type, bag flag and the status codes, message and detail. */
    @Override
    public boolean expressionIsEqual(Expression other) {
        if (!(other instanceof IndeterminateExpression)) {
            return false;
        }
        IndeterminateExpression indeterminate = (IndeterminateExpression) other;
        return Objects.equals(dataType, indeterminate.dataType) && bag == indeterminate.bag
                && sameStatus(status, indeterminate.status);
    }

    private static boolean sameStatus(Status a, Status b) {
        if (a == null || b == null) {
            return a == b;
        }
        Node detailA = a.getDetail() == null ? null : a.getDetail().getDetail();
        Node detailB = b.getDetail() == null ? null : b.getDetail().getDetail();
        return Objects.equals(a.getCode(), b.getCode()) && Objects.equals(a.getMessage(), b.getMessage())
                && (detailA == null || detailB == null ? detailA == detailB : detailA.isEqualNode(detailB));
    }

    /** Writes an IndeterminateExpression element holding the Status, when there is one. */
    @Override
    public void encode(OutputStream ostr, String charset, Indenter indenter, String namespace, String namespacePrefix,
            NamespaceDecls namespaceDeclarations, int xacmlVersionForAttributes, Set<String> inclusiveNamespaces)
            throws UnsupportedEncodingException {
        PrintStream out = XmlOut.stream(ostr, charset);
        String nsp = XmlOut.prefix(namespacePrefix);
        String start = indenter.makeString() + "<" + nsp + "IndeterminateExpression"
                + XmlOut.attribute("DataType", dataType) + XmlOut.attribute("IsBag", bag);
        if (status == null) {
            out.println(start + "/>");
            return;
        }
        out.println(start + ">");
        indenter.in();
        encodeStatus(out, indenter, nsp);
        indenter.out();
        out.println(indenter.makeString() + "</" + nsp + "IndeterminateExpression>");
    }

    private void encodeStatus(PrintStream out, Indenter indenter, String nsp) {
        out.println(indenter.makeString() + "<" + nsp + "Status>");
        indenter.in();
        List<String> codes = status.getCode() == null ? Collections.<String>emptyList() : status.getCode();
        for (int i = 0; i < codes.size(); i++) {
            boolean last = i == codes.size() - 1;
            out.println(indenter.makeString() + "<" + nsp + "StatusCode" + XmlOut.attribute("Value", codes.get(i))
                    + (last ? "/>" : ">"));
            if (!last) {
                indenter.in();
            }
        }
        for (int i = codes.size() - 2; i >= 0; i--) {
            indenter.out();
            out.println(indenter.makeString() + "</" + nsp + "StatusCode>");
        }
        if (status.getMessage() != null) {
            out.println(indenter.makeString() + "<" + nsp + "StatusMessage>"
                    + XMLEscaper.escapeXMLChars(status.getMessage()) + "</" + nsp + "StatusMessage>");
        }
        StatusDetail detail = status.getDetail();
        if (detail != null && detail.getDetail() != null) {
            Node node = detail.getDetail();
            Document document = node instanceof Document ? (Document) node : node.getOwnerDocument();
            LSSerializer serializer = ((DOMImplementationLS) document.getImplementation()).createLSSerializer();
            serializer.getDomConfig().setParameter("xml-declaration", false);
            out.println(indenter.makeString() + "<" + nsp + "StatusDetail>" + serializer.writeToString(node)
                    + "</" + nsp + "StatusDetail>");
        }
        indenter.out();
        out.println(indenter.makeString() + "</" + nsp + "Status>");
    }

    @Override
    public void accept(MatchOrExpressionVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
