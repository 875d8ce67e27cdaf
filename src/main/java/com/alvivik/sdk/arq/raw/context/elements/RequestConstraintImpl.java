/*
 * An insertion-ordered set of atomic constraints that a visitor can walk as one request
 * constraint. Duplicates follow AtomicRequestConstraint equality, which
 * AtomicRequestConstraintImpl leaves as object identity.
 */
package com.alvivik.sdk.arq.raw.context.elements;

import com.alvivik.arq.api.exception.ARQException;
import com.alvivik.arq.response.api.ARQResultVisitor;
import com.alvivik.arq.response.api.AtomicRequestConstraint;
import com.alvivik.arq.response.api.RequestConstraint;

import java.util.LinkedHashSet;

public class RequestConstraintImpl extends LinkedHashSet<AtomicRequestConstraint> implements RequestConstraint {

	private static final long serialVersionUID = -1584384397930808827L;

	@Override
	public void accept(ARQResultVisitor visitor) throws ARQException {
		if (visitor != null) {
			visitor.visit(this);
		}
	}

}
