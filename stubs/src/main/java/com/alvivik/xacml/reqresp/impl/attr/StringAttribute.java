/* Stand-in for the maker's XACML library (not available here): the string attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

/**
 * An attribute value of data type http://www.w3.org/2001/XMLSchema#string; the text is kept as
 * given, white space included.
 */
public final class StringAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#string";

    /**
     * @throws IllegalArgumentException when the value is null
     */
    public StringAttribute(String value) {
        super(TYPE, value);
    }
}
