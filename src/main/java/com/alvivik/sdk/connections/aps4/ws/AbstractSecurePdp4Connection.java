/*
 * Sends XACML request elements to a remote PDP web-service port and turns the replies into SDK
 * response objects. Both evaluate methods read the instance id from the connection properties,
 * refuse a null id, wrap the request and id in a query object, call the port that the subclass
 * supplies through getPort, and convert the reply. Any exception on that path, including the
 * null-id one, is wrapped in a PDPConnectionException with a generic message, logged and rethrown.
 * The overloads that take a transaction id always throw.
 */
package com.alvivik.sdk.connections.aps4.ws;

import com.alvivik.delegent.pdpsimple.v1.DelegentPDPPortType;
import com.alvivik.delegent.pdpsimple.v1.instanceaccessquery3.InstanceAccessQuery3;
import com.alvivik.delegent.pdpsimple.v1.instanceaccessquery3.InstanceAccessQuery3Response;
import com.alvivik.delegent.pdpsimple.v1.instancetraceaccessquery3.InstanceTraceAccessQuery3;
import com.alvivik.delegent.pdpsimple.v1.instancetraceaccessquery3.InstanceTraceAccessQuery3Response;
import com.alvivik.sdk.connections.ConfigurablePDPConnection;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.context.SDKResponseWithTrace;
import com.alvivik.xacml.ctx.RequestDefaults;
import com.alvivik.xacml.ctx.ResponseCtx;
import com.alvivik.xacml.reqresp.Response;

import org.w3c.dom.Element;

/**
 * Abstract class that implements a Web Services connection to a SecurePDP (APS 4) server.
 * Concrete subclasses must provide a Web Service stack in order to use it. 
 */
public abstract class AbstractSecurePdp4Connection<P extends AbstractSecurePdp4ConnectionProperties> extends ConfigurablePDPConnection<P>
{
	/**
	 * Passes the concrete properties class up to ConfigurablePDPConnection, which owns the
	 * properties object returned by getPdpConnectionProperties.
	 */
	public AbstractSecurePdp4Connection(final Class<? extends AbstractSecurePdp4ConnectionProperties> props)
	{
		super(props);
	}
	
	@Override
    protected final SDKResponseWithTrace evaluateRequestWithTrace3(final Element request) throws PDPConnectionException
    {
        try
        {
            // The instance id chooses which PDP instance on the server answers, and it is checked
            // before any remote call is made.
            final String instance = ((AbstractSecurePdp4ConnectionProperties) getPdpConnectionProperties()).getInstance();
            if(instance == null)
            {
            	logger.error("Instance property is null");
            	// This throw is inside the try, so the catch below wraps it again: callers see
            	// "Error while evaluating the request" with this exception as the cause.
            	throw new PDPConnectionException("Instance property is null");
            }
            
            final InstanceTraceAccessQuery3 query = new InstanceTraceAccessQuery3();
            query.setRequest(request);
            query.setInstanceId(instance);

            final InstanceTraceAccessQuery3Response response = getPort().instanceTraceAccessQuery3(query);        
            final Element resp = response.getResponse();
            // If the reply carries no trace object, this dereference throws, and the catch turns
            // it into a PDPConnectionException.
            final Element trace = response.getTrace().getAny();            
            final RequestDefaults reqDefs = getRequestDefaults3();
            // packResponseWithTrace is inherited; it receives the decision element, the trace
            // element and the request defaults, so parsing uses the same defaults as the plain
            // evaluation path.
            return packResponseWithTrace(resp, trace, reqDefs);
        }
        catch(Exception e)
        {
        	// Catching Exception means remote faults, parsing errors and the null-instance check
        	// all reach the caller as one exception type with the original as cause.
        	final PDPConnectionException p = new PDPConnectionException("Error while evaluating the request", e);
            logger.error(p.getMessage(), p);
            throw p;
        }
    }
    
	@Override
    protected final Response evaluateRequest3(final Element request) throws PDPConnectionException 
    {
        try
        {
            final String instance = ((AbstractSecurePdp4ConnectionProperties) getPdpConnectionProperties()).getInstance();
            if(instance == null)
            {
            	logger.error("Instance property is null");
            	throw new PDPConnectionException("Instance property is null");
            }
            
            final InstanceAccessQuery3 query = new InstanceAccessQuery3();
            query.setRequest(request);
            query.setInstanceId(instance);
            
            final InstanceAccessQuery3Response response = getPort().instanceAccessQuery3(query);        
            // ResponseCtx parses the returned element with the same request defaults used in the
            // trace variant.
            return ResponseCtx.getInstance(response.getResponse(), getRequestDefaults3());
        }
        catch(Exception e)
        {
        	final PDPConnectionException p = new PDPConnectionException("Error while evaluating the request", e);
            logger.error(p.getMessage(), p);
            throw p;
        }
    }    

	/** Evaluation with a transaction id is not supported by this connection. */
	@Override
	protected SDKResponseWithTrace evaluateRequestWithTrace3(final Element request, final String transactionId) throws PDPConnectionException
	{
		// Thrown outside any try block, so unlike the evaluation methods above nothing is logged
		// here.
		throw new PDPConnectionException("Evaluation with transaction id is not supported by this connection");
	}

	/** Evaluation with a transaction id is not supported by this connection. */
	@Override
	protected Response evaluateRequest3(Element request, String transactionId) throws PDPConnectionException
	{
		throw new PDPConnectionException("Evaluation with transaction id is not supported by this connection");
	}
	
	/** Returns a port to call APS 4 web service */
    protected abstract DelegentPDPPortType getPort() throws PDPConnectionException;
}
