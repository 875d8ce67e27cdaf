/* Stand-in for the maker's XACML library (not available here): an AttributeDesignator of a constraint. */
package com.alvivik.xacml.reqresp.impl.constraints;

import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.constraints.MatchOrExpressionVisitor;
import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.reqresp.impl.util.NamespaceDecls;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Objects;
import java.util.Set;

/**
 * Names the bag of attribute values with a category, id, data type and optional issuer.
 */
public class AttributeDesignator implements Expression {

    private final String category;

    private final String dataType;

    private final String attributeId;

    private final boolean mustBePresent;

    private final String issuer;

    /**
     * @param issuer the issuer, or null for any
     */
    public AttributeDesignator(String category, String dataType, String attributeId, boolean mustBePresent,
            String issuer) {
        this.category = category;
        this.dataType = dataType;
        this.attributeId = attributeId;
        this.mustBePresent = mustBePresent;
        this.issuer = issuer;
    }

    public String getCategory() {
        return category;
    }

    public String getDataType() {
        return dataType;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public boolean isMustBePresent() {
        return mustBePresent;
    }

    public String getIssuer() {
        return issuer;
    }

    @Override
    public boolean expressionIsEqual(Expression other) {
        if (!(other instanceof AttributeDesignator)) {
            return false;
        }
        AttributeDesignator designator = (AttributeDesignator) other;
        return Objects.equals(category, designator.category) && Objects.equals(dataType, designator.dataType)
                && Objects.equals(attributeId, designator.attributeId) && mustBePresent == designator.mustBePresent
                && Objects.equals(issuer, designator.issuer);
    }

    /** Writes an empty AttributeDesignator element; Issuer only when set. */
    @Override
    public void encode(OutputStream ostr, String charset, Indenter indenter, String namespace, String namespacePrefix,
            NamespaceDecls namespaceDeclarations, int xacmlVersionForAttributes, Set<String> inclusiveNamespaces)
            throws UnsupportedEncodingException {
        XmlOut.stream(ostr, charset).println(indenter.makeString() + "<" + XmlOut.prefix(namespacePrefix)
                + "AttributeDesignator" + XmlOut.attribute("Category", category)
                + XmlOut.attribute("AttributeId", attributeId) + XmlOut.attribute("DataType", dataType)
                + XmlOut.attribute("MustBePresent", mustBePresent) + XmlOut.attribute("Issuer", issuer) + "/>");
    }

    @Override
    public void accept(MatchOrExpressionVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
