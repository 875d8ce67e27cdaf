/* Stand-in for the maker's XACML library (not available here): the boolean attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.util.regex.Pattern;

/**
 * An attribute value of data type http://www.w3.org/2001/XMLSchema#boolean: true, false, 1 or 0.
 */
public final class BooleanAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#boolean";

    private static final Pattern SYNTAX = Pattern.compile("true|false|1|0");

    private BooleanAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text is not a valid boolean
     */
    public static BooleanAttribute getInstance(String value) {
        return new BooleanAttribute(matching(value, SYNTAX, "boolean"));
    }
}
