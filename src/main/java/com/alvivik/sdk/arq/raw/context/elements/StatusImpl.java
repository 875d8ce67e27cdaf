/*
 * Converts a schema Status into the engine's Status. It flattens the status code chain into a list
 * of code strings, copies the message, and turns the first detail element into a StatusDetail. The
 * constructor dereferences its argument, so callers such as IndeterminateExpressionImpl check for
 * null first.
 */
package com.alvivik.sdk.arq.raw.context.elements;

import com.alvivik.schema.arq.xacml3._1.StatusCode;
import com.alvivik.xacml.reqresp.impl.Status;
import com.alvivik.xacml.reqresp.impl.StatusDetail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;

public class StatusImpl extends Status {

	public StatusImpl(com.alvivik.schema.arq.xacml3._1.Status status) {
		super(	convertStatusCode(status.getStatusCode()),
				status.getStatusMessage(),
				convertStatusDetail(status.getStatusDetail()));
	}

	private static StatusDetail convertStatusDetail(com.alvivik.schema.arq.xacml3._1.StatusDetail statusDetail) {
		StatusDetail returnStatusDetail = null;
		// Only the first any-element is used, cast to a DOM Node. A null detail, a null or empty
		// list, or a null first entry yields null.
		if (statusDetail!=null && statusDetail.getAnies() != null && !statusDetail.getAnies().isEmpty() && statusDetail.getAnies().get(0)!=null){
			Set<String> inclusiveNamespaces = new HashSet<String>();
			inclusiveNamespaces.add("");
			returnStatusDetail = StatusDetail.getInstance(	(Node) statusDetail.getAnies().get(0),
															inclusiveNamespaces);
		}
		return returnStatusDetail;
	}

	// Flattens the nested status code chain, outermost first
	private static List<String> convertStatusCode(StatusCode statusCode) {
		List<String> statusCodes = new ArrayList<String>();
		// Codes with a null value are skipped, but their nested codes are still read, so A →
		// (null) → B gives [A, B]. A null top code gives an empty list.
		while (statusCode != null) {
			String value = statusCode.getValue();
			if (value!=null){
				statusCodes.add(statusCode.getValue());
			}
			statusCode = statusCode.getStatusCode();
		}
		return statusCodes;
	}

}
