/* Stand-in for the maker's XACML library (not available here): the dateTime attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.text.ParseException;

import javax.xml.datatype.DatatypeConstants;

/**
 * An attribute value of data type http://www.w3.org/2001/XMLSchema#dateTime,
 * in XML Schema lexical form.
 */
public final class DateTimeAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#dateTime";

    private DateTimeAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws ParseException when the text is not a valid dateTime
     * @throws IllegalArgumentException when the value is null; NumberFormatException, its subclass,
     *         is not thrown, as badly formed numbers give ParseException
     */
    public static DateTimeAttribute getInstance(String value) throws ParseException, IllegalArgumentException {
        return new DateTimeAttribute(calendar(value, DatatypeConstants.DATETIME));
    }
}
