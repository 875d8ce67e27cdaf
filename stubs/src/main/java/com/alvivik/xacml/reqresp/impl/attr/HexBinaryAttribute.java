/* Stand-in for the maker's XACML library (not available here): the hexBinary attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.util.regex.Pattern;

/**
 * An attribute value of data type http://www.w3.org/2001/XMLSchema#hexBinary: pairs of hexadecimal
 * digits.
 */
public final class HexBinaryAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#hexBinary";

    private static final Pattern SYNTAX = Pattern.compile("([0-9a-fA-F]{2})*");

    private HexBinaryAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text is not a valid hexBinary
     */
    public static HexBinaryAttribute getInstance(String value) {
        return new HexBinaryAttribute(matching(value, SYNTAX, "hexBinary"));
    }
}
