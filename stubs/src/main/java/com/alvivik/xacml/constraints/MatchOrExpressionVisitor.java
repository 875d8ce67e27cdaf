/* Stand-in for the maker's XACML library (not available here): visits the parts of a constraint. */
package com.alvivik.xacml.constraints;

import com.alvivik.xacml.reqresp.impl.constraints.Apply;
import com.alvivik.xacml.reqresp.impl.constraints.AttributeDesignator;
import com.alvivik.xacml.reqresp.impl.constraints.AttributeSelector;
import com.alvivik.xacml.reqresp.impl.constraints.IndeterminateExpression;
import com.alvivik.xacml.reqresp.impl.constraints.PartialAttributeValue;
import com.alvivik.xacml.reqresp.impl.constraints.PartialBagAttribute;
import com.alvivik.xacml.reqresp.impl.constraints.TargetMatch;

/**
 * Called back by {@link MatchOrExpression#accept} with the element itself; it does not descend
 * into children on its own.
 */
public interface MatchOrExpressionVisitor {

    void visit(FunctionElement function);

    void visit(Apply apply);

    void visit(AttributeDesignator designator);

    void visit(AttributeSelector selector);

    void visit(TargetMatch match);

    void visit(IndeterminateExpression indeterminate);

    void visit(PartialBagAttribute bag);

    void visit(PartialAttributeValue value);
}
