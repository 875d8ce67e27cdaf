/* Stand-in for the maker's XACML library (not available here): the x500Name attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import javax.security.auth.x500.X500Principal;

/**
 * An attribute value of data type urn:oasis:names:tc:xacml:1.0:data-type:x500Name: a distinguished
 * name such as "CN=Alice, O=Example, C=SE".
 */
public final class X500NameAttribute extends ValidatedAttribute {

    public static final String TYPE = "urn:oasis:names:tc:xacml:1.0:data-type:x500Name";

    private X500NameAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text is not a distinguished name
     */
    public static X500NameAttribute getInstance(String value) {
        String text = trimmed(value);
        check(text != null, text, "x500Name");
        new X500Principal(text);
        return new X500NameAttribute(text);
    }
}
