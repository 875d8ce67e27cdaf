/* Stand-in for the maker's XACML library (not available here): the dayTimeDuration attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

/**
 * An attribute value of data type
 * http://www.w3.org/2001/XMLSchema#dayTimeDuration,
 * in XML Schema lexical form (e.g. P1DT2H30M).
 */
public final class DayTimeDurationAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#dayTimeDuration";

    private DayTimeDurationAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text is not a valid dayTimeDuration
     */
    public static DayTimeDurationAttribute getInstance(String value) {
        String text = trimmed(value);
        check(text != null, text, "dayTimeDuration");
        DATATYPES.newDurationDayTime(text);
        return new DayTimeDurationAttribute(text);
    }
}
