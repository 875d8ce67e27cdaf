package com.alvivik.sdk.context;

import org.w3c.dom.Element;

/** 
 * This class serves as the default response with trace object when nothing extra
 * must be implemented beyond what the 
 * {@link com.alvivik.sdk.context.AbstractSDKResponseWithTrace AbstractSDKResponseWithTrace}
 * class provides.
 */
public class DefaultSDKResponseWithTrace extends AbstractSDKResponseWithTrace {
    
    /**
     * Only a DefaultSDKResponse is accepted. Another AbstractSDKResponse must first be wrapped
     * with DefaultSDKResponse(AbstractSDKResponse).
     */
    public DefaultSDKResponseWithTrace(DefaultSDKResponse response, Element trace) {
        super(response, trace);       
    }
}
