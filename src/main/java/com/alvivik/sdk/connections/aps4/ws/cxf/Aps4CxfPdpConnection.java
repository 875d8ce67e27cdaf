/*
 * Builds a JAX-WS client port for the PDP service in initializeLocal and hands it to the base
 * class evaluation methods through getPort. Initialization reads the properties, passes the
 * keystore and truststore settings to PDPClientCallback, creates the service from the WSDL URL and
 * QName, then puts WS-Security signing and encryption settings and any configured timeouts into
 * the port's request context. getPort throws until initializeLocal has assigned the port, so
 * initialization must come before any evaluation. All later evaluations reuse the single port held
 * in the field.
 */
package com.alvivik.sdk.connections.aps4.ws.cxf;

import com.alvivik.delegent.pdpsimple.v1.DelegentPDP;
import com.alvivik.delegent.pdpsimple.v1.DelegentPDPPortType;
import com.alvivik.delegent.ws.cxf.pdpclient.PDPClientCallback;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.connections.aps4.ws.AbstractSecurePdp4Connection;
import com.alvivik.sdk.utility.SDKLogger;

import java.net.URL;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

public class Aps4CxfPdpConnection extends AbstractSecurePdp4Connection<Aps4CxfPdpConnectionProperties>
{
	/**
	 * Stays null until initializeLocal creates the service port; getPort relies on this to detect
	 * an uninitialized connection.
	 */
	private DelegentPDPPortType	     port;
	private static SDKLogger logger =              new SDKLogger(Aps4CxfPdpConnection.class);

	/**
	 * Each configured timeout is written under all three key families below, so the value reaches
	 * whichever of these keys the JAX-WS runtime in use reads.
	 */
	private static final String REQUEST_TIMEOUT = 								"com.sun.xml.ws.request.timeout";
	private static final String CONNECT_TIMEOUT	=								 "com.sun.xml.ws.connect.timeout";
	private static final String INTERNAL_REQUEST_TIMEOUT =						"com.sun.xml.internal.ws.request.timeout";
	private static final String INTERNAL_CONNECT_TIMEOUT =						"com.sun.xml.internal.ws.connect.timeout";
	private static final String JAVAX_REQUEST_TIMEOUT = 						"javax.xml.ws.client.receiveTimeout";
	private static final String JAVAX_CONNECT_TIMEOUT =							"javax.xml.ws.client.connectionTimeout";
	
	/**
	 * Build a new connection: set the default properties, and initialize the configuration.
	 */
	public Aps4CxfPdpConnection() 
	{
		super(Aps4CxfPdpConnectionProperties.class);
	}
	
	@Override
	protected void initializeLocal() throws PDPConnectionException 
	{
		try
		{		
			final Aps4CxfPdpConnectionProperties prop = getPdpConnectionProperties();
			String keystorePassword = prop.getKeystorePassword();
			String keystoreAlias = prop.getKeystoreAlias();
			String keystoreType = prop.getKeystoreType();
			String keystoreLocation = prop.getKeystoreFile();
			String truststoreType = prop.getTruststoreType();
			String truststoreLocation = prop.getTruststoreFile();
			String truststorePassword = prop.getTruststorePassword();
			// Only the CXF properties subclass defines getTruststoreAlias; the generic type
			// parameter is what makes it callable here.
			String truststoreAlias = prop.getTruststoreAlias();
	
			String pdpNamespace = prop.getWsNamespace();
			String pdpName = prop.getWsName();
			String pdpURL = prop.getWsUrl();
						
			URL url = new URL(pdpURL);
			QName qname = new QName(pdpNamespace, pdpName);
			// setParameters is called on the class, not on an instance, so these values are held
			// by PDPClientCallback itself rather than by this connection.
			PDPClientCallback.setParameters(keystoreLocation, keystoreType, keystorePassword, keystoreAlias,
					truststoreLocation, truststoreType, truststorePassword, truststoreAlias);
			DelegentPDP pdp = new DelegentPDP(url, qname);
			port = pdp.getDelegentPDPPort();
	
			// The request context of this port applies to every call made through it, so settings
			// made here hold for all evaluations.
			Map<String, Object> requestContext = ((BindingProvider) port).getRequestContext();
	
			// These Properties must get non-null values: Properties extends Hashtable, which
			// rejects null, so an unset keystore file or password throws a NullPointerException
			// that the catch wraps.
			Properties keystoreProps = new Properties();
			keystoreProps.setProperty("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");
			keystoreProps.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", keystoreType);
			keystoreProps.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", keystorePassword);
			keystoreProps.setProperty("org.apache.ws.security.crypto.merlin.file", keystoreLocation);
	
			Properties truststoreProps = new Properties();
			truststoreProps.setProperty("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");
			truststoreProps.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", truststoreType);
			truststoreProps.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", truststorePassword);
			truststoreProps.setProperty("org.apache.ws.security.crypto.merlin.file", truststoreLocation);
		
			// Messages are signed with the keystore entry named by the keystore alias and
			// encrypted for the certificate that the truststore alias names.
			requestContext.put("ws-security.signature.properties", keystoreProps);
			requestContext.put("ws-security.signature.username", keystoreAlias);
			requestContext.put("ws-security.encryption.properties", truststoreProps);
			requestContext.put("ws-security.encryption.username", truststoreAlias);
			// The handler is given by class name, not as an instance, so the runtime creates it
			// and it sees only the static parameters set above.
			requestContext.put("ws-security.callback-handler", "com.alvivik.delegent.ws.cxf.pdpclient.PDPClientCallback");
			
			// A null or blank value leaves the runtime default in place; otherwise the trimmed
			// text is parsed, for example "  5000 " becomes 5000, and non-numeric text throws
			// NumberFormatException.
			if((prop.getTimeoutConnect() != null) && (prop.getTimeoutConnect().trim().length() > 0))
			{
				requestContext.put(CONNECT_TIMEOUT, Integer.parseInt(prop.getTimeoutConnect().trim()));
				requestContext.put(INTERNAL_CONNECT_TIMEOUT, Integer.parseInt(prop.getTimeoutConnect().trim()));
				requestContext.put(JAVAX_CONNECT_TIMEOUT, Integer.parseInt(prop.getTimeoutConnect().trim()));
			}
			
			if((prop.getTimeoutRead() != null) && (prop.getTimeoutRead().trim().length() > 0))
			{
				requestContext.put(REQUEST_TIMEOUT, Integer.parseInt(prop.getTimeoutRead().trim()));
				requestContext.put(INTERNAL_REQUEST_TIMEOUT, Integer.parseInt(prop.getTimeoutRead().trim()));
				requestContext.put(JAVAX_REQUEST_TIMEOUT, Integer.parseInt(prop.getTimeoutRead().trim()));
			}
	
			logger.info("PDP Connection was initialized successfully.");
		}
		catch(Exception e)
		{
			// All failures, including malformed URL, null store settings and unparsable timeouts,
			// reach the caller as this exception with the cause attached.
			throw new PDPConnectionException("Failed to initialize the PDP connection.", e);
		}
	}
	
	@Override
	protected DelegentPDPPortType getPort() throws PDPConnectionException 
	{
		// Guards against evaluation before initializeLocal has assigned the port.
		if(port == null)
		{
			throw new PDPConnectionException("Port is not built, call initiazlie");
		}
		return port;
	}
}
