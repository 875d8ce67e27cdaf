/* Stand-in for the maker's ARQ API (not available here): a conjunction of atomic constraints. */
package com.alvivik.arq.response.api;

import com.alvivik.arq.api.exception.ARQException;

import java.util.Set;

/**
 * Atomic constraints that must all hold together.
 */
public interface RequestConstraint extends Set<AtomicRequestConstraint> {

    void accept(ARQResultVisitor visitor) throws ARQException;
}
