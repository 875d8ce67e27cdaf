/* Stand-in for the maker's XACML library (not available here): the IPv6 ipAddress attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An attribute value of data type urn:oasis:names:tc:xacml:2.0:data-type:ipAddress holding an IPv6
 * address: "[" address "]" ["/" "[" prefix "]"] [":" [portrange]], as RFC 2732 writes references.
 */
public final class IPv6AddressAttribute extends ValidatedAttribute {

    public static final String TYPE = "urn:oasis:names:tc:xacml:2.0:data-type:ipAddress";

    private static final String REFERENCE = "\\[([0-9A-Fa-f:.]+)\\]";

    private static final Pattern SYNTAX = Pattern.compile(REFERENCE + "(/" + REFERENCE + ")?" + PORT_RANGE);

    private IPv6AddressAttribute(String value) {
        super(TYPE, value);
    }

    /**
     * @throws IllegalArgumentException when the text is not an IPv6 ipAddress
     */
    public static IPv6AddressAttribute getInstance(String value) {
        String text = matching(value, SYNTAX, "IPv6 address");
        Matcher m = SYNTAX.matcher(text);
        m.matches();
        check(isIPv6(m.group(1)) && (m.group(3) == null || isIPv6(m.group(3))), text, "IPv6 address");
        return new IPv6AddressAttribute(text);
    }

    /**
     * The literal holds only hex digits, colons and dots and is bracketed, so the JDK parses it as
     * an IPv6 literal and never looks a name up.
     */
    private static boolean isIPv6(String literal) {
        if (literal.indexOf(':') < 0) {
            return false;
        }
        try {
            InetAddress.getByName("[" + literal + "]");
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
