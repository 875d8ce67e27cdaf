/*
 * Pairs a response built from a DefaultSDKResponse with the PDP's trace element, which is stored
 * as given and returned by getTrace().
 */
package com.alvivik.sdk.context;

import org.w3c.dom.Element;

/**
 * Adds the PDP's trace element to a response.
 */
public abstract class AbstractSDKResponseWithTrace extends AbstractSDKResponse implements SDKResponseWithTrace {

    private final Element trace;

    protected AbstractSDKResponseWithTrace(DefaultSDKResponse response, Element trace) {
        super(response);
        this.trace = trace;
    }

    @Override
    public Element getTrace() {
        return trace;
    }
}
