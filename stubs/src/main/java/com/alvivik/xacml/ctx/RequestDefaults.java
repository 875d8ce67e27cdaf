/* Stand-in for the maker's XACML library (not available here): request defaults and XACML version. */
package com.alvivik.xacml.ctx;

/**
 * The XACML version (3 for XACML 3.0, anything else for 2.0) and the XPath version URI that go
 * with a request or response.
 */
public class RequestDefaults {

    private final int xacmlVersion;

    private final String xPathVersion;

    /**
     * @param xacmlVersion 3 for XACML 3.0; any other value is read as XACML 2.0
     * @param xPathVersion the XPath version URI, or null
     */
    public RequestDefaults(int xacmlVersion, String xPathVersion) {
        this.xacmlVersion = xacmlVersion;
        this.xPathVersion = xPathVersion;
    }

    public int getXACMLVersion() {
        return xacmlVersion;
    }

    public String getXPathVersion() {
        return xPathVersion;
    }
}
