/* Stand-in for the maker's XACML library (not available here): a XACML response. */
package com.alvivik.xacml.reqresp;

import java.util.List;

public interface Response {

    List<Result> getResults();
}
