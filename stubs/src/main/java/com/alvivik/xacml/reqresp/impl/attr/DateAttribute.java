/* Stand-in for the maker's XACML library (not available here): the date attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.text.ParseException;

import javax.xml.datatype.DatatypeConstants;

/**
 * An attribute value of data type http://www.w3.org/2001/XMLSchema#date,
 * in XML Schema lexical form.
 */
public final class DateAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#date";

    private DateAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws ParseException when the text is not a valid date
     * @throws IllegalArgumentException when the value is null
     */
    public static DateAttribute getInstance(String value) throws ParseException {
        return new DateAttribute(calendar(value, DatatypeConstants.DATE));
    }
}
