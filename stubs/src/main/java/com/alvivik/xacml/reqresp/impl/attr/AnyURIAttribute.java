/* Stand-in for the maker's XACML library (not available here): the anyURI attribute value. */
package com.alvivik.xacml.reqresp.impl.attr;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * An attribute value of data type http://www.w3.org/2001/XMLSchema#anyURI.
 */
public final class AnyURIAttribute extends ValidatedAttribute {

    public static final String TYPE = "http://www.w3.org/2001/XMLSchema#anyURI";

    /**
     * @throws URISyntaxException when the text is not a URI reference
     * @throws IllegalArgumentException when the value is null
     */
    public AnyURIAttribute(String value) throws URISyntaxException {
        super(TYPE, trimmed(value));
        new URI(encodeIntoSimpleString());
    }
}
