/* Stand-in for the maker's XACML library (not available here): the time attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.text.ParseException;

import javax.xml.datatype.DatatypeConstants;

/**
 * An attribute value of data type http://www.w3.org/2001/XMLSchema#time,
 * in XML Schema lexical form.
 */
public final class TimeAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#time";

    private TimeAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws ParseException when the text is not a valid time
     * @throws IllegalArgumentException when the value is null
     */
    public static TimeAttribute getInstance(String value) throws ParseException {
        return new TimeAttribute(calendar(value, DatatypeConstants.TIME));
    }
}
