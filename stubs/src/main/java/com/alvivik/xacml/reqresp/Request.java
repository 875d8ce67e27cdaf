/* Stand-in for the maker's XACML library (not available here): a XACML request. */
package com.alvivik.xacml.reqresp;

public interface Request {
}
