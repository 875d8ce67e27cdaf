/* Stand-in for the maker's XACML library (not available here): the base of every typed attribute value. */
package com.alvivik.xacml.attr;

import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.constraints.MatchOrExpressionVisitor;
import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.reqresp.impl.util.NamespaceDecls;
import com.alvivik.xacml.reqresp.impl.util.XMLEscaper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Set;

/**
 * A typed attribute value: its data type URI and its text. Two values are equal when both the
 * type and the encoded text are.
 */
public abstract class AttributeValue implements com.alvivik.xacml.reqresp.AttributeValue {

    private final String type;

    /**
     * @param type the data type URI
     */
    protected AttributeValue(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public abstract String encodeIntoSimpleString();

    /**
     * Extra XML attributes for the AttributeValue element, each with a leading space; none here.
     */
    protected String encodeExtraAttributes() {
        return "";
    }

    /**
     * Writes {@code <[prefix:]AttributeValue DataType="...">text</[prefix:]AttributeValue>} on one
     * indented line. The namespace, declarations, version and inclusive namespaces are not used.
     */
    @Override
    public void encode(OutputStream ostr, String charset, Indenter indenter, String namespace, String namespacePrefix,
            NamespaceDecls namespaceDeclarations, int xacmlVersionForAttributes, Set<String> inclusiveNamespaces)
            throws UnsupportedEncodingException {
        PrintStream out = charset == null ? new PrintStream(ostr) : new PrintStream(ostr, false, charset);
        String nsp = namespacePrefix == null || namespacePrefix.isEmpty() ? "" : namespacePrefix + ":";
        out.println(indenter.makeString() + "<" + nsp + "AttributeValue DataType=\"" + XMLEscaper.escapeXMLChars(type)
                + "\"" + encodeExtraAttributes() + ">" + XMLEscaper.escapeXMLChars(encodeIntoSimpleString()) + "</"
                + nsp + "AttributeValue>");
        out.flush();
    }

    /** A plain value has no visit method, so the visitor is not called. */
    @Override
    public void accept(MatchOrExpressionVisitor visitor) {
    }

    @Override
    public boolean expressionIsEqual(Expression other) {
        return equals(other);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AttributeValue)) {
            return false;
        }
        AttributeValue value = (AttributeValue) other;
        return type.equals(value.type) && encodeIntoSimpleString().equals(value.encodeIntoSimpleString());
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + encodeIntoSimpleString().hashCode();
    }

    @Override
    public String toString() {
        return encodeIntoSimpleString();
    }
}
