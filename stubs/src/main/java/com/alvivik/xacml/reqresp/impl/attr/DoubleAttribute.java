/* Stand-in for the maker's XACML library (not available here): the double attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.util.regex.Pattern;

/**
 * An attribute value of data type http://www.w3.org/2001/XMLSchema#double: a decimal or scientific
 * number, INF, -INF or NaN.
 */
public final class DoubleAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#double";

    private static final Pattern SYNTAX = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?|-?INF|NaN");

    private DoubleAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text is not a valid double
     */
    public static DoubleAttribute getInstance(String value) {
        return new DoubleAttribute(matching(value, SYNTAX, "double"));
    }
}
