/* Stand-in for the maker's XACML library (not available here): the rfc822Name attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.util.regex.Pattern;

/**
 * An attribute value of data type urn:oasis:names:tc:xacml:1.0:data-type:rfc822Name: an e-mail
 * address local-part@domain.
 */
public final class RFC822NameAttribute extends ValidatedAttribute {

    public static final String TYPE = "urn:oasis:names:tc:xacml:1.0:data-type:rfc822Name";

    private static final Pattern SYNTAX = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)*");

    /**
     * @throws IllegalArgumentException when the text is not local-part@domain
     */
    public RFC822NameAttribute(String value) {
        super(TYPE, matching(value, SYNTAX, "rfc822Name"));
    }
}
