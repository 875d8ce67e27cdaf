/* Stand-in for the maker's ARQ API (not available here): visits the parts of a reverse query result. */
package com.alvivik.arq.response.api;

import com.alvivik.arq.api.exception.ARQException;

/**
 * Called back by the accept methods of the ARQ result and its constraints.
 */
public interface ARQResultVisitor {

    void visit(ARQResult result) throws ARQException;

    void visit(RequestConstraint constraint) throws ARQException;

    void visit(AtomicRequestConstraint constraint) throws ARQException;
}
