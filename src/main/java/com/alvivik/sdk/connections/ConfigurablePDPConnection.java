package com.alvivik.sdk.connections;

import com.alvivik.sdk.connections.properties.PDPConnectionProperties;
import com.alvivik.sdk.context.BuildableRequestBuilder;
import com.alvivik.sdk.context.DefaultSDKResponse;
import com.alvivik.sdk.context.DefaultSDKResponseWithTrace;
import com.alvivik.sdk.context.DomRequestBuilder;
import com.alvivik.sdk.context.PDPRequestBuilder;
import com.alvivik.sdk.context.SDKResponse;
import com.alvivik.sdk.context.SDKResponseWithTrace;
import com.alvivik.sdk.context.XacmlObjectStateException;
import com.alvivik.sdk.utility.SDKLogger;
import com.alvivik.sdk.utility.XMLUtility;
import com.alvivik.xacml.ctx.RequestDefaults;
import com.alvivik.xacml.ctx.ResponseCtx;
import com.alvivik.xacml.reqresp.Request;
import com.alvivik.xacml.reqresp.Response;

import org.w3c.dom.Element;

/**
 * <p>
 * This is the basic implementation of the PDPConnection interface.<br>
 * It allows generic interaction with a PDP.
 * </p><p>
 * It manages logging and several basic helper methods for concrete sub-types.
 * </p>
 * @param <PROP> The {@link PDPConnectionProperties} implementation type
 */
public abstract class ConfigurablePDPConnection<PROP extends PDPConnectionProperties>
                     implements PDPConnection, BuildablePDPConnection {

    /** Message used when we cannot parse an incoming response */
    protected static final String RESPONSE_ELEMENT_PARSE_FAIL_MSG = "Failed to parse the response element";

    /** Message used when the request is empty */
    protected static final String XACML_REQUEST_NULL_ERR_MSG = "The XACML request is null ";

    /** Message used when someone builds a request with the wrong type of builder */
    protected static final String WRONG_PDP_REQUEST_BUILDER_ERR_MSG = "RequestBuilder provided to evaluate() was not from the getBuilder() method of the PDPConnection." +
                                                                 "Please use getBuilder() to obtain your RequestBuilder instance.";

    /** Logger shared by all connection instances */
    protected static SDKLogger logger = new SDKLogger(ConfigurablePDPConnection.class);

    /**
     * Normal constructor which allows us to match the connection instance with its individual properties.<br>
     * Sub-classes can benefit by calling super first.
     * @param propClass The {@link PDPConnectionProperties} implementation type.
     */
    protected ConfigurablePDPConnection(Class<? extends PDPConnectionProperties> propClass) {
        // Kept only so callers such as the factory can create the matching properties type through
        // getConnectionPropertiesClass() before any properties instance exists.
        propertiesClass = propClass;
    }

    /** Default request defaults instance for XACML version 3 */
    private final RequestDefaults reqDefs3 = new RequestDefaults(3, "http://www.w3.org/TR/1999/REC-xpath-19991116");

    /** Default request defaults instance for XACML version 2 */
    private final RequestDefaults reqDefs2 = new RequestDefaults(2, "http://www.w3.org/TR/1999/REC-xpath-19991116");

    /**
     * Null until setPdpConnectionProperties is called. initialize() dereferences it with no null
     * check, and every response wrapper built here carries it, so it must be set before
     * initialize() or any evaluate call.
     */
    private PROP pdpConnectionProperties;

    /**
     * Set once in the constructor and never reassigned.
     */
    private Class<? extends PDPConnectionProperties> propertiesClass;

    /**
     * @return The connection properties of this connection
     */
    public PROP getPdpConnectionProperties() {
        return pdpConnectionProperties;
    }

    /**
     * Sets the connection properties of this connection.
     * @param pdpConnProperties The connection properties
     */
    public final void setPdpConnectionProperties(PROP pdpConnProperties) {
        // Setting new properties does not revalidate them; only initialize() runs validate().
        this.pdpConnectionProperties = pdpConnProperties;
    }

    /**
     * Validates the connection properties, then runs the sub-class initialization.
     * @throws PDPConnectionException If the properties are not valid or the initialization fails
     */
    public void initialize() throws PDPConnectionException {
        // Validation runs before initializeLocal, so sub-classes can rely on validate() having
        // returned true. On invalid properties the error is logged and thrown, and initializeLocal
        // is never reached.
        final boolean isValid = this.getPdpConnectionProperties().validate();

        if (!isValid) {
           final PDPConnectionException e = new PDPConnectionException("Connection properties are not valid, see logger for more information");
           logger.error(e.getMessage(), e);
           throw e;
        }

        // Reached only after the properties have passed validation.
        initializeLocal();

    }

    /**
     *  Initialize the PDP connection
     *
     *  Do whatever is needed in sub classes, the only condition is that the pdpConnectionProperties are initialized
     *
     * @throws PDPConnectionException
     */
    protected abstract void initializeLocal() throws PDPConnectionException;

    /**
     * Gives you the {@link Class} extension of {@link PDPConnectionProperties}
     * @return Concrete class of PDPConnectionProperties
     */
    public final Class<? extends PDPConnectionProperties> getConnectionPropertiesClass() {
        return this.propertiesClass;
    }

    /* (non-Javadoc)
     * @see com.alvivik.sdk.connections.PDPConnection#evaluate(com.alvivik.xacml.reqresp.Request)
     */
    @Override
    public SDKResponse evaluate(Request request) throws PDPConnectionException {
        Element requestElem;
        try {
            // A conversion failure is logged, then wrapped. The null and empty-element checks
            // happen in evaluate(Element).
            requestElem = XMLUtility.requestToElement(request);
        } catch (XacmlObjectStateException e) {
            logger.error(e.getMessage(), e);
            throw new PDPConnectionException(e);
        }

        return this.evaluate(requestElem);
    }

    /** {@inheritDoc}*/
    @Override
    public SDKResponse evaluate(Element request) throws PDPConnectionException {
       // Rejects both a null element and one with no child nodes, with the same message. The
       // transaction overload rejects only null.
       if(request != null && request.hasChildNodes()) {
          final Response response = this.evaluateRequest3(request);
          // Wraps the response with the properties current at call time. If they are replaced
          // later, later responses carry the new ones.
          return new DefaultSDKResponse(response, pdpConnectionProperties);
       } else {
          final PDPConnectionException e = new PDPConnectionException(XACML_REQUEST_NULL_ERR_MSG);
          logger.error(e.getMessage(), e);
          throw e;
       }
    }

    /* (non-Javadoc)
     * @see com.alvivik.sdk.connections.PDPConnection#evaluateWithTrace(com.alvivik.xacml.reqresp.Request)
     */
    @Override
    public SDKResponseWithTrace evaluateWithTrace(Request request) throws PDPConnectionException {

        Element requestElem;
        try {
            requestElem = XMLUtility.requestToElement(request);
        } catch (XacmlObjectStateException e) {
            logger.error(e.getMessage(), e);
            throw new PDPConnectionException(e);
        }

        return this.evaluateWithTrace(requestElem);
    }

    /** {@inheritDoc}*/
    @Override
    public SDKResponseWithTrace evaluateWithTrace(Element request) throws PDPConnectionException {
        // Only null is rejected here. An element with no child nodes is passed on to the
        // sub-class.
        if (request == null) {
            final PDPConnectionException e = new PDPConnectionException(XACML_REQUEST_NULL_ERR_MSG);
            logger.error(e.getMessage(), e);
            throw e;
        }
        return this.evaluateRequestWithTrace3(request);
    }

    /**
     * Evaluates a request object within the given transaction.
     * @param request The request
     * @param transactionId The transaction id
     * @return The response
     * @throws PDPConnectionException If the request cannot be converted or evaluated
     */
    public SDKResponse evaluate(Request request, String transactionId) throws PDPConnectionException {

        Element requestElem;
        try {
            requestElem = XMLUtility.requestToElement(request);
        } catch (XacmlObjectStateException e) {
            // Unlike the overloads without a transaction id, the conversion failure is wrapped
            // without being logged.
            throw new PDPConnectionException(e);
        }

        return this.evaluate(requestElem, transactionId);
    }

    /** {@inheritDoc}*/
    @Override
    public SDKResponse evaluate(Element request, String transactionId) throws PDPConnectionException {
       // Only null is rejected, and without logging. An element with no child nodes reaches
       // evaluateRequest3.
       if(request == null) {
          throw new PDPConnectionException(XACML_REQUEST_NULL_ERR_MSG);
       }
       final Response response = this.evaluateRequest3(request, transactionId);
       return new DefaultSDKResponse(response, pdpConnectionProperties);
    }

    /* (non-Javadoc)
     * @see com.alvivik.sdk.connections.PDPConnection#evaluateWithTrace(com.alvivik.xacml.reqresp.Request, java.lang.String)
     */
    @Override
    public SDKResponseWithTrace evaluateWithTrace(Request request, String transactionId) throws PDPConnectionException {

        Element requestElem;
        try {
            requestElem = XMLUtility.requestToElement(request);
        } catch (XacmlObjectStateException e) {
            // Wrapped without logging, like evaluate(Request, String).
            throw new PDPConnectionException(e);
        }

        return this.evaluateWithTrace(requestElem, transactionId);
    }

    /** {@inheritDoc}*/
    @Override
    public SDKResponseWithTrace evaluateWithTrace(Element request, String transactionId) throws PDPConnectionException {
        // Same rule as evaluate(Element, String): only null is rejected, and nothing is logged.
        if (request == null) {
            throw new PDPConnectionException(XACML_REQUEST_NULL_ERR_MSG);
        }
        return this.evaluateRequestWithTrace3(request, transactionId);
    }

    /**
     * Allows you to evaluate a XACML 3 request DOM element.<br>
     * It throws a {@link PDPConnectionException} upon any processing error and returns an {@link SDKResponseWithTrace} object.
     *
     * @param request The request DOM element.
     * @return Instance of 'SDKResponseWithTrace'.
     * @throws PDPConnectionException Should anything happen whilst we are serializing the XACML request, or getting/processing the response from the server.
     */
    protected abstract SDKResponseWithTrace evaluateRequestWithTrace3(Element request) throws PDPConnectionException;


    /**
     * Allows you to evaluate a XACML 3 request DOM element.<br>
     * It throws a {@link PDPConnectionException} upon any processing error and returns an {@link Response} object.
     *
     * @param request The request DOM element.
     * @return Instance of 'Response'.
     * @throws PDPConnectionException Should anything happen whilst we are serializing the XACML request, or getting/processing the response from the server.
     */
    protected abstract Response evaluateRequest3(Element request) throws PDPConnectionException;

    /**
     * Allows you to evaluate a XACML 3 request DOM element.<br>
     * It throws a {@link PDPConnectionException} upon any processing error and returns an {@link SDKResponseWithTrace} object.
     *
     * @param request The request DOM element.
     * @return Instance of 'SDKResponseWithTrace'.
     * @throws PDPConnectionException Should anything happen whilst we are serializing the XACML request, or getting/processing the response from the server.
     */
    protected abstract SDKResponseWithTrace evaluateRequestWithTrace3(Element request, String transactionId) throws PDPConnectionException;

    /**
     * Allows you to evaluate a XACML 3 request DOM element.<br>
     * It throws a {@link PDPConnectionException} upon any processing error and returns an {@link Response} object.
     *
     * @param request The request DOM element.
     * @return Instance of 'Response'.
     * @throws PDPConnectionException Should anything happen whilst we are serializing the XACML request, or getting/processing the response from the server.
     */
    protected abstract Response evaluateRequest3(Element request, String transactionId) throws PDPConnectionException;


    /**
     * A convenient method to pack a Response and Trace {@link Element} into a {@link DefaultSDKResponseWithTrace}
     * @param resp The Response {@link Element}
     * @param trace The Trace {@link Element}
     * @param reqDefs The {@link RequestDefaults} of this Response, obtainable via {@link #getRequestDefaults3()} for example
     * @return An {@link SDKResponseWithTrace} instance
     * @throws PDPConnectionException Thrown when anything goes wrong with packing.<br>
     *                         Usually this means that the Response contained in the response {@link Element} has been constructed using incompatible {@link RequestDefaults}
     */
    protected SDKResponseWithTrace packResponseWithTrace(Element resp, Element trace, RequestDefaults reqDefs) throws PDPConnectionException {
        try {
            // Parses the response element using the given defaults. Defaults that do not match the
            // way the response was built are expected to fail here.
            final Response response = ResponseCtx.getInstance(resp, reqDefs);
            // The trace element is passed through without being parsed.
            return new DefaultSDKResponseWithTrace(new DefaultSDKResponse(response, pdpConnectionProperties), trace);
        }
        catch (Exception e) {
            final PDPConnectionException pe = new PDPConnectionException("Error while packing the trace information the request", e);
            logger.error(pe.getMessage(), pe);
            throw pe;
        }
    }

    /**@return The default request defaults for the RequestCtx3 instances constructed by sub-classes.*/
    protected RequestDefaults getRequestDefaults3() {
        // Returns the same field instance on every call.
        return reqDefs3;
    }

    /* (non-Javadoc)
     * @see com.alvivik.sdk.connections.PDPConnection#getBuilder()
     */
    @Override
    public PDPRequestBuilder getBuilder() {
        // Returns a new builder on each call. The builder-based evaluate methods accept only
        // builders that pass narrowToSpecificBuildableRequestBuilder against DomRequestBuilder.
        return new DomRequestBuilder();
    }

    /* (non-Javadoc)
     * @see com.alvivik.sdk.connections.PDPConnection#evaluate(com.alvivik.sdk.context.PDPRequestBuilder)
     */
    @Override
    public SDKResponse evaluate(PDPRequestBuilder requestBuilder) throws PDPConnectionException {
        // A builder of the wrong type fails here, before build() is attempted.
        final DomRequestBuilder specialisedRequestBuilder = this.narrowToSpecificBuildableRequestBuilder(requestBuilder, DomRequestBuilder.class);
        try {
            final Element rawRequest = specialisedRequestBuilder.build();
            // Goes through evaluate(Element), so the null and empty-element check still applies to
            // the built request.
            return this.evaluate(rawRequest);
        }
        catch (XacmlObjectStateException e) {
            // Build failures are wrapped without logging.
            throw new PDPConnectionException(RESPONSE_ELEMENT_PARSE_FAIL_MSG, e);
        }
    }

    /**
     * Evaluates the request built by the given builder within the given transaction.
     * @param requestBuilder A builder obtained from {@link #getBuilder()}
     * @param transactionId The transaction id
     * @return The response
     * @throws PDPConnectionException If the builder is of the wrong type or the request cannot be built or evaluated
     */
    public SDKResponse evaluate(PDPRequestBuilder requestBuilder, String transactionId) throws PDPConnectionException {
        final DomRequestBuilder specialisedRequestBuilder = this.narrowToSpecificBuildableRequestBuilder(requestBuilder, DomRequestBuilder.class);
        try {
            final Element rawRequest = specialisedRequestBuilder.build();
            // Goes through evaluate(Element, String), which re-checks only for null.
            return this.evaluate(rawRequest , transactionId);
        }
        catch (XacmlObjectStateException e) {
            throw new PDPConnectionException(RESPONSE_ELEMENT_PARSE_FAIL_MSG, e);
        }
    }

    /* (non-Javadoc)
     * @see com.alvivik.sdk.connections.PDPConnection#evaluateWithTrace(com.alvivik.sdk.context.PDPRequestBuilder)
     */
    @Override
    public SDKResponseWithTrace evaluateWithTrace(PDPRequestBuilder requestBuilder) throws PDPConnectionException {

        // Checked before narrowing, because narrowing reads the builder's class.
        if (requestBuilder == null) {
            throw new PDPConnectionException(XACML_REQUEST_NULL_ERR_MSG);
        }

        final DomRequestBuilder specialisedRequestBuilder = this.narrowToSpecificBuildableRequestBuilder(requestBuilder, DomRequestBuilder.class);

        Element requestElem;
        try {
            requestElem = specialisedRequestBuilder.build();
        }
        catch (XacmlObjectStateException e) {
            throw new PDPConnectionException(RESPONSE_ELEMENT_PARSE_FAIL_MSG, e);
        }


        // Calls the sub-class hook directly, so evaluateWithTrace(Element)'s null check does not
        // run on the built element.
        return this.evaluateRequestWithTrace3(requestElem);
    }

    /* (non-Javadoc)
     * @see com.alvivik.sdk.connections.PDPConnection#evaluateWithTrace(com.alvivik.sdk.context.PDPRequestBuilder, java.lang.String)
     */
    @Override
    public SDKResponseWithTrace evaluateWithTrace(PDPRequestBuilder requestBuilder, String transactionId) throws PDPConnectionException {

        // Checked before narrowing, because narrowing reads the builder's class.
        if (requestBuilder == null) {
            throw new PDPConnectionException(XACML_REQUEST_NULL_ERR_MSG);
        }

        final DomRequestBuilder specialisedRequestBuilder = this.narrowToSpecificBuildableRequestBuilder(requestBuilder, DomRequestBuilder.class);

        Element requestElem;
        try {
            requestElem = specialisedRequestBuilder.build();
        }
        catch (XacmlObjectStateException e) {
            throw new PDPConnectionException(RESPONSE_ELEMENT_PARSE_FAIL_MSG, e);
        }


        // Unlike the overload without a transaction id, this goes through
        // evaluateWithTrace(Element, String), which re-checks for null.
        return this.evaluateWithTrace(requestElem, transactionId);
    }

    /**
     * An internal method used by default in the {@link #evaluate(PDPRequestBuilder)} method to check and cast the {@link PDPRequestBuilder} instance
     * to another one using a specific type, through the {@link Class#cast(Object)} method.
     * @param requestBuilder The original {@link PDPRequestBuilder} instance passed to {@link #evaluate(PDPRequestBuilder)}.
     * @param expectedClazz The expected {@link BuildableRequestBuilder} implementation {@link Class}.
     * @return An instance of the {@link BuildableRequestBuilder} implementation of type T
     * @throws PDPConnectionException If T is not assignable from the class of requestBuilder
     */
    protected <T extends BuildableRequestBuilder> T narrowToSpecificBuildableRequestBuilder(PDPRequestBuilder requestBuilder,
                                                                                            Class<T> expectedClazz)
                                                                                            throws PDPConnectionException {
        // The test is made against the runtime class of the given builder. A rejected builder
        // produces the explanatory message instead of a ClassCastException from the cast below.
        if (!expectedClazz.isAssignableFrom(requestBuilder.getClass())) {
            throw new PDPConnectionException(WRONG_PDP_REQUEST_BUILDER_ERR_MSG);
        }
        return expectedClazz.cast(requestBuilder);
    }

}
