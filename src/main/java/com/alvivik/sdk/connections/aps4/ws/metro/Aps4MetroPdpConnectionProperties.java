package com.alvivik.sdk.connections.aps4.ws.metro;

import com.alvivik.sdk.connections.aps4.ws.AbstractSecurePdp4ConnectionProperties;

/**
 * This class is the implementation of the PDP Connection Properties.
 * 
 *
 */
public class Aps4MetroPdpConnectionProperties extends AbstractSecurePdp4ConnectionProperties {

	/**
	 * Default web service URL handed to the superclass: the local host on port 8080, with the
	 * ?wsdl query naming the service description.
	 */
	private static final String DEFAULT_URL = "http://127.0.0.1:8080/delegent-pdp/DelegentPDP?wsdl";
	
	/**
	 * A no-arg constructor that passes PDP Connection Class and default WebService URL to an upper-level constructor.
	 * 
	 */
	public Aps4MetroPdpConnectionProperties() {
		super(Aps4MetroPdpConnection.class, DEFAULT_URL);
	}

}
