package com.alvivik.sdk.context;

import com.alvivik.sdk.connections.properties.PDPConnectionProperties;
import com.alvivik.xacml.reqresp.Response;

/**
 * The answer of a PDP to one evaluation.
 */
public interface SDKResponse {

    /** @return the XACML response */
    Response getResponse();

    /** @return the properties of the connection that evaluated the request */
    PDPConnectionProperties getPdpConnectionProperties();
}
