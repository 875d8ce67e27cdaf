/* Stand-in for the maker's XACML library (not available here): the IPv4 ipAddress attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.util.regex.Pattern;

/**
 * An attribute value of data type urn:oasis:names:tc:xacml:2.0:data-type:ipAddress holding an IPv4
 * address: address ["/" mask] [":" [portrange]], address and mask in dotted decimal.
 */
public final class IPv4AddressAttribute extends ValidatedAttribute {

    public static final String TYPE = "urn:oasis:names:tc:xacml:2.0:data-type:ipAddress";

    private static final String BYTE = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    private static final String ADDRESS = BYTE + "(\\." + BYTE + "){3}";

    private static final Pattern SYNTAX = Pattern.compile(ADDRESS + "(/" + ADDRESS + ")?" + PORT_RANGE);

    private IPv4AddressAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text is not an IPv4 ipAddress
     */
    public static IPv4AddressAttribute getInstance(String value) {
        return new IPv4AddressAttribute(matching(value, SYNTAX, "IPv4 address"));
    }
}
