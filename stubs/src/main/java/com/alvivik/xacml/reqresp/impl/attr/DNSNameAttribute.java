/* Stand-in for the maker's XACML library (not available here): the dnsName attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.util.regex.Pattern;

/**
 * An attribute value of data type urn:oasis:names:tc:xacml:2.0:data-type:dnsName: a host name,
 * optionally starting with "*.", then an optional port range.
 */
public final class DNSNameAttribute extends ValidatedAttribute {

    public static final String TYPE = "urn:oasis:names:tc:xacml:2.0:data-type:dnsName";

    private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?";

    private static final Pattern SYNTAX = Pattern.compile("(\\*\\.)?" + LABEL + "(\\." + LABEL + ")*" + PORT_RANGE);

    private DNSNameAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text is not a valid dnsName
     */
    public static DNSNameAttribute getInstance(String value) {
        return new DNSNameAttribute(matching(value, SYNTAX, "dnsName"));
    }
}
