/* Stand-in for the maker's XACML library (not available here): the base of the typed values, holding checked text. */
package com.alvivik.xacml.reqresp.impl.attr;

import com.alvivik.xacml.attr.AttributeValue;

import java.text.ParseException;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/**
 * A typed value kept as the text it was made from, after the subclass has checked that text.
 */
abstract class ValidatedAttribute extends AttributeValue {

    /** The optional ":" portrange that XACML allows after an ipAddress or dnsName. */
    static final String PORT_RANGE = "(:(\\d+|-\\d+|\\d+-\\d*)?)?";

    static final DatatypeFactory DATATYPES = newDatatypeFactory();

    private final String text;

    /**
     * @throws IllegalArgumentException when the text is null
     */
    ValidatedAttribute(String type, String text) {
        super(type);
        if (text == null) {
            throw new IllegalArgumentException("No value for data type " + type);
        }
        this.text = text;
    }

    @Override
    public final String encodeIntoSimpleString() {
        return text;
    }

    /** @return the text with leading and trailing white space removed, or null for null */
    static String trimmed(String text) {
        return text == null ? null : text.trim();
    }

    /**
     * @return the trimmed text
     * @throws IllegalArgumentException when it is null or does not match the pattern
     */
    static String matching(String text, Pattern pattern, String typeName) {
        String value = trimmed(text);
        check(value != null && pattern.matcher(value).matches(), value, typeName);
        return value;
    }

    /** @throws IllegalArgumentException when ok is false */
    static void check(boolean ok, String text, String typeName) {
        if (!ok) {
            throw new IllegalArgumentException("Not a valid " + typeName + ": " + text);
        }
    }

    /**
     * @return the trimmed text, once it is an XML Schema value of the given kind
     *         (DatatypeConstants.DATE, DATETIME or TIME)
     * @throws ParseException when it is not
     * @throws IllegalArgumentException when it is null
     */
    static String calendar(String text, QName kind) throws ParseException {
        String value = trimmed(text);
        check(value != null, value, kind.getLocalPart());
        try {
            XMLGregorianCalendar calendar = DATATYPES.newXMLGregorianCalendar(value);
            if (kind.equals(calendar.getXMLSchemaType())) {
                return value;
            }
        } catch (IllegalArgumentException e) {
            // reported below
        } catch (IllegalStateException e) {
            // getXMLSchemaType throws this for field combinations no schema type has
        }
        throw new ParseException("Not a valid " + kind.getLocalPart() + ": " + value, 0);
    }

    private static DatatypeFactory newDatatypeFactory() {
        try {
            return DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
