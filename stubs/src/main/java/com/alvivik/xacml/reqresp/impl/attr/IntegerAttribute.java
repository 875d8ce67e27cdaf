/* Stand-in for the maker's XACML library (not available here): the integer attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.util.regex.Pattern;

/**
 * An attribute value of data type http://www.w3.org/2001/XMLSchema#integer: an optionally signed run
 * of decimal digits.
 */
public final class IntegerAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#integer";

    private static final Pattern SYNTAX = Pattern.compile("[+-]?\\d+");

    private IntegerAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text is not a valid integer
     */
    public static IntegerAttribute getInstance(String value) {
        return new IntegerAttribute(matching(value, SYNTAX, "integer"));
    }
}
