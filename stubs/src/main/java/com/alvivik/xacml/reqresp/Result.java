/* Stand-in for the maker's XACML library (not available here): one Result of a XACML response. */
package com.alvivik.xacml.reqresp;

import com.alvivik.xacml.reqresp.impl.Status;

public interface Result {

    String PERMIT = "Permit";
    String DENY = "Deny";
    String NOT_APPLICABLE = "NotApplicable";
    String INDETERMINATE = "Indeterminate";

    /** @return one of {@link #PERMIT}, {@link #DENY}, {@link #NOT_APPLICABLE}, {@link #INDETERMINATE} */
    String getDecision();

    /** @return the status, or null when the Result has none */
    Status getStatus();
}
