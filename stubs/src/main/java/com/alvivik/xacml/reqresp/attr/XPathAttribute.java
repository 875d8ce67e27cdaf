/* Stand-in for the maker's XACML library (not available here): an xpathExpression attribute value. */
package com.alvivik.xacml.reqresp.attr;

import com.alvivik.xacml.reqresp.AttributeValue;

/**
 * An attribute value of data type urn:oasis:names:tc:xacml:3.0:data-type:xpathExpression.
 */
public interface XPathAttribute extends AttributeValue {

    /** @return the category the expression is evaluated against, or null when unset */
    String getXPathCategory();
}
