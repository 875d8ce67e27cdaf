/*
 * Declares a PDP connection that takes a request either as a request object or as a DOM element.
 * The overloads differ by input form, by whether the PDP's trace comes back with the response, and
 * by an optional transaction id. Each declares PDPConnectionException for failures.
 */
package com.alvivik.sdk.connections;

import com.alvivik.sdk.context.SDKResponse;
import com.alvivik.sdk.context.SDKResponseWithTrace;
import com.alvivik.xacml.reqresp.Request;

import org.w3c.dom.Element;

/**
 * A connection to a PDP that evaluates XACML requests.
 */
public interface PDPConnection {

    SDKResponse evaluate(Request request) throws PDPConnectionException;

    SDKResponse evaluate(Element request) throws PDPConnectionException;

    SDKResponseWithTrace evaluateWithTrace(Request request) throws PDPConnectionException;

    SDKResponseWithTrace evaluateWithTrace(Element request) throws PDPConnectionException;

    SDKResponseWithTrace evaluateWithTrace(Request request, String transactionId) throws PDPConnectionException;

    SDKResponse evaluate(Element request, String transactionId) throws PDPConnectionException;

    SDKResponseWithTrace evaluateWithTrace(Element request, String transactionId) throws PDPConnectionException;
}
