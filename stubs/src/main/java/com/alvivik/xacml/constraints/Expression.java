/* Stand-in for the maker's XACML library (not available here): an expression of a constraint. */
package com.alvivik.xacml.constraints;

public interface Expression extends MatchOrExpression {

    /** True when the other expression has the same kind and structure. */
    boolean expressionIsEqual(Expression other);
}
