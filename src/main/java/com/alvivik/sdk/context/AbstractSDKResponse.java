package com.alvivik.sdk.context;

import com.alvivik.sdk.connections.properties.PDPConnectionProperties;
import com.alvivik.xacml.reqresp.Response;

/**
 * Holds the XACML response and the connection properties of an {@link SDKResponse}.
 */
public abstract class AbstractSDKResponse implements SDKResponse {

    private final Response response;

    private final PDPConnectionProperties pdpConnectionProperties;

    /** Copies the response and the properties of another response. */
    protected AbstractSDKResponse(AbstractSDKResponse other) {
        this(other.getResponse(), other.getPdpConnectionProperties());
    }

    protected AbstractSDKResponse(Response response) {
        this(response, null);
    }

    protected AbstractSDKResponse(Response response, PDPConnectionProperties pdpConnectionProperties) {
        this.response = response;
        this.pdpConnectionProperties = pdpConnectionProperties;
    }

    @Override
    public Response getResponse() {
        return response;
    }

    @Override
    public PDPConnectionProperties getPdpConnectionProperties() {
        return pdpConnectionProperties;
    }
}
