/*
 * Declares the configuration keys for a SOAP PDP connection and gives every key a starting value
 * in an instance initializer, so each new object begins from the same baseline. The three-argument
 * constructor then overwrites the URL, username and password. The typed getters read values back
 * by key and return whatever is stored, which is null for keys that were seeded with null and
 * never set.
 */
package com.alvivik.sdk.connections.aps5.soap;

import com.alvivik.sdk.connections.properties.DescriptiveKey;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;

/**
 * Property set for a SOAP PDP connection. It uses the same keys and defaults as
 * Aps5WsPDPConnectionProperties and is bound to Aps5SimpleSoapPDPConnection.
 */
public final class Aps5SimpleSoapPDPConnectionProperties extends
		PDPConnectionProperties {
	
	/**
	 * Both credentials start as null and are filled only by the three-argument constructor or a
	 * later setProperty call.
	 */
	public static final DescriptiveKey KEY_APS5_BASIC_AUTH_USERNAME = new DescriptiveKey("username", "Username for TLS Basic auth");
	public static final DescriptiveKey KEY_APS5_BASIC_AUTH_PASSWORD = new DescriptiveKey("password", "Password for TLS Basic auth");
	/**
	 * Mandatory. The connection always uses this as the endpoint address.
	 */
	public static final DescriptiveKey KEY_APS5_WEBSERVICE_URL = new DescriptiveKey.Mandatory("ws.url", "URL to PDP WSDL");
	/**
	 * Namespace and local name keep the defaults from the initializer below unless they are
	 * overridden.
	 */
	public static final DescriptiveKey KEY_APS5_WEBSERVICE_NAMESPACE = new DescriptiveKey("ws.namespace", "Namespace for the PDP web service");
	public static final DescriptiveKey KEY_APS5_WEBSERVICE_LOCALNAME = new DescriptiveKey("ws.name", "Name for the PDP webservice");
	/**
	 * Truststore file and password start as null; only the type has a default, the lowercase
	 * string jks.
	 */
	public static final DescriptiveKey KEY_TRUSTSTORE_FILE = new DescriptiveKey("truststore.file", "The file that contains the truststore");
	public static final DescriptiveKey KEY_TRUSTSTORE_PASSWORD = new DescriptiveKey("truststore.password", "The truststore's password");
	public static final DescriptiveKey KEY_TRUSTSTORE_TYPE = new DescriptiveKey("truststore.type", "Type of the truststore. Default is JKS.");
	{
		// Java runs this instance initializer after the superclass constructor returns and before
		// the constructor body. The defaults therefore exist before the three-argument constructor
		// writes its values over them.
		setProperty(KEY_APS5_BASIC_AUTH_USERNAME, null);
		setProperty(KEY_APS5_BASIC_AUTH_PASSWORD, null);
		setProperty(KEY_APS5_WEBSERVICE_URL, null);
		setProperty(KEY_APS5_WEBSERVICE_NAMESPACE, "http://alvivik.com/delegent/pdpsimple/v5");
		setProperty(KEY_APS5_WEBSERVICE_LOCALNAME, "DelegentPDP");
		setProperty(KEY_TRUSTSTORE_TYPE, "jks");
		setProperty(KEY_TRUSTSTORE_FILE, null);
		setProperty(KEY_TRUSTSTORE_PASSWORD, null);
	}
	
	@SuppressWarnings("unchecked")
	public Aps5SimpleSoapPDPConnectionProperties()
	{
		super(Aps5SimpleSoapPDPConnection.class);
	}
	
	public Aps5SimpleSoapPDPConnectionProperties(String url, String username, String password)
	{
		// Delegating to the no-argument constructor first puts the defaults in place, and the
		// assignments below then replace the null seeds. Passing null for any argument leaves that
		// key null.
		this();
		setProperty(KEY_APS5_WEBSERVICE_URL, url);
		setProperty(KEY_APS5_BASIC_AUTH_USERNAME, username);
		setProperty(KEY_APS5_BASIC_AUTH_PASSWORD, password);
	}
	
	public String getUsername() {
		return getProperty(KEY_APS5_BASIC_AUTH_USERNAME);
	}

	public String getPassword() {
		return getProperty(KEY_APS5_BASIC_AUTH_PASSWORD);
	}

	public String getWsUrl() {

		return getProperty(KEY_APS5_WEBSERVICE_URL);
	}
	
	public String getNamespace() {
		return getProperty(KEY_APS5_WEBSERVICE_NAMESPACE);
	}

	public String getServiceName() {
		return getProperty(KEY_APS5_WEBSERVICE_LOCALNAME);
	}
	
	/**
	 * Returns jks unless it has been overridden; the value is not checked here.
	 */
	public String getTruststoreType() { 
		return getProperty(KEY_TRUSTSTORE_TYPE); 
	}
	
	public String getTruststoreFile() { 
		return getProperty(KEY_TRUSTSTORE_FILE); 
	}
	
	public String getTruststorePassword() { 
		return getProperty(KEY_TRUSTSTORE_PASSWORD); 
	}
}
