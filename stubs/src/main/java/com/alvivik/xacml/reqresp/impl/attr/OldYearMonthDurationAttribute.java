/* Stand-in for the maker's XACML library (not available here): the yearMonthDuration attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

/**
 * An attribute value of data type
 * http://www.w3.org/TR/2002/WD-xquery-operators-20020816#yearMonthDuration,
 * in XML Schema lexical form (e.g. P1Y6M).
 */
public final class OldYearMonthDurationAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/TR/2002/WD-xquery-operators-20020816#yearMonthDuration";

    private OldYearMonthDurationAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text is not a valid yearMonthDuration
     */
    public static OldYearMonthDurationAttribute getInstance(String value) {
        String text = trimmed(value);
        check(text != null, text, "yearMonthDuration");
        DATATYPES.newDurationYearMonth(text);
        return new OldYearMonthDurationAttribute(text);
    }
}
