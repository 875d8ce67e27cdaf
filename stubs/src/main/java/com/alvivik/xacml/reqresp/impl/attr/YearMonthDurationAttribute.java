/* Stand-in for the maker's XACML library (not available here): the yearMonthDuration attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

/**
 * An attribute value of data type
 * http://www.w3.org/2001/XMLSchema#yearMonthDuration,
 * in XML Schema lexical form (e.g. P1Y6M).
 */
public final class YearMonthDurationAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#yearMonthDuration";

    private YearMonthDurationAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text is not a valid yearMonthDuration
     */
    public static YearMonthDurationAttribute getInstance(String value) {
        String text = trimmed(value);
        check(text != null, text, "yearMonthDuration");
        DATATYPES.newDurationYearMonth(text);
        return new YearMonthDurationAttribute(text);
    }
}
