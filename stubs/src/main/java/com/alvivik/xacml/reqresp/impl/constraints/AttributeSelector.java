/* Stand-in for the maker's XACML library (not available here): an AttributeSelector of a constraint. */
package com.alvivik.xacml.reqresp.impl.constraints;

import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.constraints.MatchOrExpressionVisitor;
import com.alvivik.xacml.finder.impl.XACMLNamespaceContext;
import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.reqresp.impl.util.NamespaceDecls;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Objects;
import java.util.Set;

/**
 * Selects attribute values with an XPath expression over the Content of a category.
 */
public class AttributeSelector implements Expression {

    private final String dataType;

    private final String path;

    private final XACMLNamespaceContext namespaceContext;

    private final boolean mustBePresent;

    private final String xpathVersion;

    private final String category;

    private final String contextSelectorId;

    private final int xacmlVersion;

    /**
     * @param namespaceContext the bindings of the prefixes in the path
     * @param xpathVersion the XPath version URI
     * @param contextSelectorId the context selector attribute id, or null
     * @param xacmlVersion the XACML major version, 3 for XACML 3.0
     */
    public AttributeSelector(String dataType, String path, XACMLNamespaceContext namespaceContext,
            boolean mustBePresent, String xpathVersion, String category, String contextSelectorId, int xacmlVersion) {
        this.dataType = dataType;
        this.path = path;
        this.namespaceContext = namespaceContext;
        this.mustBePresent = mustBePresent;
        this.xpathVersion = xpathVersion;
        this.category = category;
        this.contextSelectorId = contextSelectorId;
        this.xacmlVersion = xacmlVersion;
    }

    public String getDataType() {
        return dataType;
    }

    public String getPath() {
        return path;
    }

    public XACMLNamespaceContext getNamespaceContext() {
        return namespaceContext;
    }

    public boolean isMustBePresent() {
        return mustBePresent;
    }

    public String getXpathVersion() {
        return xpathVersion;
    }

    public String getCategory() {
        return category;
    }

    public String getContextSelectorId() {
        return contextSelectorId;
    }

    public int getXacmlVersion() {
        return xacmlVersion;
    }

    /** Compares every field but the namespace context, which cannot be enumerated. */
    @Override
    public boolean expressionIsEqual(Expression other) {
        if (!(other instanceof AttributeSelector)) {
            return false;
        }
        AttributeSelector selector = (AttributeSelector) other;
        return Objects.equals(dataType, selector.dataType) && Objects.equals(path, selector.path)
                && mustBePresent == selector.mustBePresent && Objects.equals(xpathVersion, selector.xpathVersion)
                && Objects.equals(category, selector.category)
                && Objects.equals(contextSelectorId, selector.contextSelectorId)
                && xacmlVersion == selector.xacmlVersion;
    }

    /** Writes an empty AttributeSelector element; ContextSelectorId only when set. */
    @Override
    public void encode(OutputStream ostr, String charset, Indenter indenter, String namespace, String namespacePrefix,
            NamespaceDecls namespaceDeclarations, int xacmlVersionForAttributes, Set<String> inclusiveNamespaces)
            throws UnsupportedEncodingException {
        XmlOut.stream(ostr, charset).println(indenter.makeString() + "<" + XmlOut.prefix(namespacePrefix)
                + "AttributeSelector" + XmlOut.attribute("Category", category)
                + XmlOut.attribute("ContextSelectorId", contextSelectorId) + XmlOut.attribute("Path", path)
                + XmlOut.attribute("DataType", dataType) + XmlOut.attribute("MustBePresent", mustBePresent) + "/>");
    }

    @Override
    public void accept(MatchOrExpressionVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
