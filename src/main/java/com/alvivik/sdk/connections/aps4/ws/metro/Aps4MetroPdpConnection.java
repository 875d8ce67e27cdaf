package com.alvivik.sdk.connections.aps4.ws.metro;

import com.alvivik.delegent.pdpsimple.v1.DelegentPDP;
import com.alvivik.delegent.pdpsimple.v1.DelegentPDPPortType;
import com.alvivik.delegent.ws.metro.pdpclient.SetupPDPSecurityCallbacks;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.connections.aps4.ws.AbstractSecurePdp4Connection;
import com.alvivik.sdk.utility.SDKLogger;

import java.io.FileInputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.apache.commons.io.IOUtils;

/**
 * 
 * This class provides methods to initialize and create a PDP connection using a Metro Stack WS library.
 * 
 * <p>
 * The key store and trust store are loaded from the files named in the PDP Connection Properties.
 * </p>
 *
 */
public class Aps4MetroPdpConnection extends AbstractSecurePdp4Connection<Aps4MetroPdpConnectionProperties> {
	
	/**
	 * This class's logger.
	 */
	private static SDKLogger LOGGER = new SDKLogger(Aps4MetroPdpConnection.class);
	
	/**
	 * The DelegentPDPPortType port
	 */
	private DelegentPDPPortType port;
	
	
	/**
	 * In case of the JAX-WS (Metro) implementation, this property defines a request timeout
	 */
	private static final String REQUEST_TIMEOUT = "com.sun.xml.ws.request.timeout";
		
	/**
	 * In case of the JAX-WS (Metro) implementation, this property defines a connect timeout
	 */
	private static final String CONNECT_TIMEOUT = "com.sun.xml.ws.connect.timeout";
	
	/**
	 * Same request timeout under the package prefix of the JAX-WS runtime bundled with the JDK.
	 * Both keys are set so the value takes effect with either runtime.
	 */
	private static final String INTERNAL_REQUEST_TIMEOUT = "com.sun.xml.internal.ws.request.timeout";
		
	private static final String INTERNAL_CONNECT_TIMEOUT = "com.sun.xml.internal.ws.connect.timeout";

	// Apparently, also these two are supported by default
	private static final String JAVAX_REQUEST_TIMEOUT = "javax.xml.ws.client.receiveTimeout";
			
	/**
	 * These two are the portable JAX-WS client keys. They are set alongside the Metro-specific
	 * ones.
	 */
	private static final String JAVAX_CONNECT_TIMEOUT = "javax.xml.ws.client.connectionTimeout";
	
	
	/**
	 * A no-arg constructor that passes the PDP Connection Properties class to an upper-level constructor.
	 * 
	 */
	public Aps4MetroPdpConnection() {
		super(Aps4MetroPdpConnectionProperties.class);
	}
	
	/**
	 * Builds the port, loads both stores, installs the security callbacks and applies the
	 * timeouts. Any failure, including a null password or a non-numeric timeout, is rethrown as
	 * PDPConnectionException, and the port may already be assigned by then.
	 */
	@Override
	protected void initializeLocal() throws PDPConnectionException {
		FileInputStream trustStoreStream = null;
		FileInputStream keyStoreStream = null;
		try {
			Aps4MetroPdpConnectionProperties prop = getPdpConnectionProperties();
			
			final String keystorePassword = prop.getKeystorePassword();
			final String keystoreAlias = prop.getKeystoreAlias();
			final String keystoreType = prop.getKeystoreType();
			final String keystoreLocation = prop.getKeystoreFile();
			
			final String truststoreType = prop.getTruststoreType();
			final String truststoreLocation = prop.getTruststoreFile();
			final String truststorePassword = prop.getTruststorePassword();
		
			// Both passwords must be non-null, because toCharArray is called on them
			// unconditionally.
			final char[] truststorePasswordCharLocal = truststorePassword.toCharArray(); 
			
			// TODO: Can this be stored as a secure string rather than as a simple String...?!
			final char[] keystorePasswordCharLocal =  keystorePassword.toCharArray();
		
			final String pdpNamespace = prop.getWsNamespace();
			final String pdpName = prop.getWsName();
			final String pdpURL = prop.getWsUrl();

			final URL url = new URL(pdpURL);
			final QName qname = new QName(pdpNamespace, pdpName);
			DelegentPDP pdp = new DelegentPDP(url, qname);
			
			// The "port" is an instance of the PDP's RemoteInterface.
			port = pdp.getDelegentPDPPort();
			
			trustStoreStream = new FileInputStream(truststoreLocation);
			KeyStore truststore = KeyStore.getInstance(truststoreType);
			truststore.load(trustStoreStream, truststorePasswordCharLocal);
			
			keyStoreStream = new FileInputStream(keystoreLocation);
			KeyStore keystore = KeyStore.getInstance(keystoreType);
			keystore.load(keyStoreStream, keystorePasswordCharLocal);
			
			SetupPDPSecurityCallbacks.setupCallbacks(truststore, keystore, keystorePassword, keystoreAlias);
			
			// Timeouts go into this port's own request context, so they affect only calls made
			// through this port.
			Map<String, Object> ctxt = ((BindingProvider)port).getRequestContext();
			
			// A missing or blank value leaves the runtime default in place. The value is trimmed
			// and read as milliseconds, so " 5000 " is stored as 5000 under all three connect
			// keys.
			if ((prop.getTimeoutConnect() != null) && (prop.getTimeoutConnect().trim().length() > 0)) {
				ctxt.put(CONNECT_TIMEOUT, Integer.parseInt(prop.getTimeoutConnect().trim()));
				ctxt.put(INTERNAL_CONNECT_TIMEOUT, Integer.parseInt(prop.getTimeoutConnect().trim()));
				
				ctxt.put(JAVAX_CONNECT_TIMEOUT, Integer.parseInt(prop.getTimeoutConnect().trim()));
			} 
			
			if ((prop.getTimeoutRead() != null) && (prop.getTimeoutRead().trim().length() > 0)) {
				ctxt.put(REQUEST_TIMEOUT, Integer.parseInt(prop.getTimeoutRead().trim()));
				ctxt.put(INTERNAL_REQUEST_TIMEOUT, Integer.parseInt(prop.getTimeoutRead().trim()));
				
				ctxt.put(JAVAX_REQUEST_TIMEOUT, Integer.parseInt(prop.getTimeoutRead().trim()));
			}		
			
			LOGGER.info("PDP Connection was initialized successfully.");
		} catch (Exception e) {
			throw new PDPConnectionException("Failed to create PDP Connection", e);
		}
		finally {
			// closeQuietly ignores null, so this is fine when a stream was never opened.
			IOUtils.closeQuietly(trustStoreStream);
			IOUtils.closeQuietly(keyStoreStream);
		}
	}

	@Override
	protected DelegentPDPPortType getPort() throws PDPConnectionException {
		// The port is non-null only once initializeLocal has got past the service lookup.
		if (port == null) {
			throw new PDPConnectionException("Port is not built, call initialize");
		}
		
		return port;
	}
}
