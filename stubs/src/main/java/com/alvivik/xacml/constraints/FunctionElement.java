/* Stand-in for the maker's XACML library (not available here): a Function argument of an Apply. */
package com.alvivik.xacml.constraints;

public interface FunctionElement extends Expression {

    String getFunctionId();
}
