package com.alvivik.sdk.context;

import com.alvivik.sdk.connections.properties.PDPConnectionProperties;
import com.alvivik.xacml.reqresp.Response;

/**
 * This class serves as the default response object when nothing extra must be
 * implemented beyond what the {@link com.alvivik.sdk.context.AbstractSDKResponse AbstractSDKResponse} class
 * provides.
 */
public class DefaultSDKResponse extends AbstractSDKResponse {

    /**
     * This class adds no state. Every constructor only forwards to AbstractSDKResponse, so all
     * behaviour comes from the base class.
     */
    public DefaultSDKResponse(AbstractSDKResponse response) {
        super(response);
    }

    public DefaultSDKResponse(Response response) {
        super(response);
    }

    public DefaultSDKResponse(Response response, PDPConnectionProperties pdpConnectionProperties){
        super(response, pdpConnectionProperties);
    }
}
