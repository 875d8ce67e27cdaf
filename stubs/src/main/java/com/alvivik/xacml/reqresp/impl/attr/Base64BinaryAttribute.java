/* Stand-in for the maker's XACML library (not available here): the base64Binary attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.util.Base64;

/**
 * An attribute value of data type http://www.w3.org/2001/XMLSchema#base64Binary.
 */
public final class Base64BinaryAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#base64Binary";

    private Base64BinaryAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text, white space left out, is not padded base64
     */
    public static Base64BinaryAttribute getInstance(String value) {
        String text = trimmed(value);
        check(text != null, text, "base64Binary");
        String digits = text.replaceAll("\\s", "");
        // The JDK decoder also takes unpadded text, which XML Schema does not.
        check(digits.length() % 4 == 0, text, "base64Binary");
        Base64.getDecoder().decode(digits);
        return new Base64BinaryAttribute(text);
    }
}
