/*
 * Configures the CXF connection: it supplies its connection class and a local default WSDL URL to
 * the base, and adds a truststore alias key that starts as null.
 */
package com.alvivik.sdk.connections.aps4.ws.cxf;

import com.alvivik.sdk.connections.aps4.ws.AbstractSecurePdp4ConnectionProperties;
import com.alvivik.sdk.connections.properties.DescriptiveKey;

public class Aps4CxfPdpConnectionProperties extends AbstractSecurePdp4ConnectionProperties
{	
	/**
	 * Passed to the runtime as the encryption username, so it names the truststore certificate
	 * that messages are encrypted for.
	 */
	public static final DescriptiveKey KEY_TRUSTSTORE_ALIAS = 					new DescriptiveKey.Mandatory("truststore.alias", "");
		
	private static final String DEFAULT_URL = 									"http://127.0.0.1:8080/delegent-pdp/DelegentPDP?wsdl";

	/**
	 * Build a new Connection properties
	 */
	public Aps4CxfPdpConnectionProperties() 
	{
		super(Aps4CxfPdpConnection.class, DEFAULT_URL);
		setProperty(KEY_TRUSTSTORE_ALIAS, null);
	}
	
	public String getTruststoreAlias() { return getProperty(KEY_TRUSTSTORE_ALIAS); }
}
