package com.alvivik.sdk.context;

import org.w3c.dom.Element;

/**
 * The answer of a PDP to one evaluation, with the PDP's trace of it.
 */
public interface SDKResponseWithTrace extends SDKResponse {

    /** @return the trace element */
    Element getTrace();
}
