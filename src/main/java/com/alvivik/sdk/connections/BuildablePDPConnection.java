package com.alvivik.sdk.connections;

import com.alvivik.sdk.context.PDPRequestBuilder;
import com.alvivik.sdk.context.SDKResponse;
import com.alvivik.sdk.context.SDKResponseWithTrace;

/**
 * A connection to a PDP that evaluates requests made with the builder it hands out.
 */
public interface BuildablePDPConnection {

    /** @return a new builder for a request this connection can evaluate */
    PDPRequestBuilder getBuilder();

    SDKResponse evaluate(PDPRequestBuilder requestBuilder) throws PDPConnectionException;

    SDKResponseWithTrace evaluateWithTrace(PDPRequestBuilder requestBuilder) throws PDPConnectionException;

    SDKResponseWithTrace evaluateWithTrace(PDPRequestBuilder requestBuilder, String transactionId) throws PDPConnectionException;
}
