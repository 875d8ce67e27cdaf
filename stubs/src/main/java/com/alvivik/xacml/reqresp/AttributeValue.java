/* Stand-in for the maker's XACML library (not available here): a typed attribute value. */
package com.alvivik.xacml.reqresp;

import com.alvivik.xacml.constraints.Expression;

public interface AttributeValue extends Expression {

    /** @return the data type URI */
    String getType();

    /** @return the value as the text of an AttributeValue element */
    String encodeIntoSimpleString();
}
