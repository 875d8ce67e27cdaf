/*
 * Adapts a schema IndeterminateExpression into the engine's IndeterminateExpression, passing its
 * data type and bag flag through and converting its status.
 */
package com.alvivik.sdk.arq.raw.context.elements;

import com.alvivik.schema.arq.xacml3._1.IndeterminateExpressionType;
import com.alvivik.xacml.reqresp.impl.Status;
import com.alvivik.xacml.reqresp.impl.constraints.IndeterminateExpression;

public class IndeterminateExpressionImpl extends IndeterminateExpression {

	public IndeterminateExpressionImpl(IndeterminateExpressionType indeterminateExpressionType) {
		super(	indeterminateExpressionType.getDataType(),
				indeterminateExpressionType.isIsBag(),
				convertStatus(indeterminateExpressionType.getStatus()));
	}

	private static Status convertStatus(com.alvivik.schema.arq.xacml3._1.Status status) {
		// A missing status stays null instead of reaching StatusImpl, whose constructor reads from
		// its argument.
		return status!=null ? new StatusImpl(status) : null;
	}

}
