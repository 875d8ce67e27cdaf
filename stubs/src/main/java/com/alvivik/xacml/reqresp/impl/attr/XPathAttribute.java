/* Stand-in for the maker's XACML library (not available here): the xpathExpression attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import com.alvivik.xacml.reqresp.impl.util.XMLEscaper;

/**
 * An attribute value of data type urn:oasis:names:tc:xacml:3.0:data-type:xpathExpression: an XPath
 * expression and the category whose content it is evaluated against. Equal values have the same
 * expression and category.
 */
public final class XPathAttribute extends ValidatedAttribute
        implements com.alvivik.xacml.reqresp.attr.XPathAttribute {

    public static final String TYPE = "urn:oasis:names:tc:xacml:3.0:data-type:xpathExpression";

    private final String xPathCategory;

    /**
     * @param xPath the expression
     * @param xPathCategory the category URI, or null when unset
     * @throws IllegalArgumentException when the expression is null or blank
     */
    public XPathAttribute(String xPath, String xPathCategory) {
        super(TYPE, xPath);
        check(!xPath.trim().isEmpty(), xPath, "XPath expression");
        this.xPathCategory = xPathCategory;
    }

    /**
     * @return the expression with its category unset
     * @throws IllegalArgumentException when the expression is null or blank
     */
    public static XPathAttribute getInstance(String xPath) {
        return new XPathAttribute(xPath, null);
    }

    @Override
    public String getXPathCategory() {
        return xPathCategory;
    }

    /** Writes XPathCategory when the category is set. */
    @Override
    protected String encodeExtraAttributes() {
        return xPathCategory == null ? "" : " XPathCategory=\"" + XMLEscaper.escapeXMLChars(xPathCategory) + "\"";
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && other instanceof XPathAttribute
                && (xPathCategory == null ? ((XPathAttribute) other).xPathCategory == null
                        : xPathCategory.equals(((XPathAttribute) other).xPathCategory));
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
