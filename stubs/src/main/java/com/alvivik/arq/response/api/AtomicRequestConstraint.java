/* Stand-in for the maker's ARQ API (not available here): one constraint of a reverse query result. */
package com.alvivik.arq.response.api;

import com.alvivik.arq.api.exception.ARQException;
import com.alvivik.xacml.constraints.MatchOrExpression;

import java.util.EnumSet;

/**
 * A Match or expression whose outcome must be one of a set of extended booleans.
 */
public interface AtomicRequestConstraint {

    /** @return the outcomes the Match or expression may have */
    EnumSet<ExtendedBoolean> getValueSet();

    MatchOrExpression getMatchOrExpression();

    /** @return the policy context of the constraint, as given */
    String getPolicyContext();

    void accept(ARQResultVisitor visitor) throws ARQException;
}
