/*
 * Declares the configuration keys for the web-service PDP connection and seeds every one of them
 * in an instance initializer. A new object therefore starts with the default namespace, service
 * name and jks truststore type, and null for the rest. Aps5WsPDPConnection reads these values
 * through the getters in initializeLocal to build its client.
 */
package com.alvivik.sdk.connections.aps5.ws;

import com.alvivik.sdk.connections.properties.DescriptiveKey;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;

public class Aps5WsPDPConnectionProperties extends PDPConnectionProperties {
	/**
	 * These key fields are not final; the initializer and the getters use whichever key object
	 * each field holds when they run.
	 */
	public static DescriptiveKey KEY_APS5_BASIC_AUTH_USERNAME = new DescriptiveKey(
			"username", "Username for TLS Basic auth");
	public static DescriptiveKey KEY_APS5_BASIC_AUTH_PASSWORD = new DescriptiveKey(
			"password", "Password for TLS Basic auth");
	/**
	 * Seeded with null. Aps5WsPDPConnection uses this value as its endpoint and may pass it to new
	 * URL, so initialization throws while it stays unset.
	 */
	public static DescriptiveKey KEY_APS5_WEBSERVICE_URL = new DescriptiveKey.Mandatory(
			"ws.url", "URL to PDP WSDL");
	public static DescriptiveKey KEY_APS5_WEBSERVICE_NAMESPACE = new DescriptiveKey(
			"ws.namespace", "Namespace for the Authorization web service");
	public static DescriptiveKey KEY_APS5_WEBSERVICE_LOCALNAME = new DescriptiveKey(
			"ws.name", "Name for the Authorization web service");
	public static DescriptiveKey KEY_TRUSTSTORE_FILE = new DescriptiveKey(
			"truststore.file", "The file that contains the truststore");
	public static DescriptiveKey KEY_TRUSTSTORE_PASSWORD = new DescriptiveKey(
			"truststore.password", "The truststore's password");
	public static DescriptiveKey KEY_TRUSTSTORE_TYPE = new DescriptiveKey(
			"truststore.type", "Type of the truststore. Default is JKS.");

	{
		// Runs after the superclass constructor and before the constructor body, so later
		// setProperty calls replace these defaults.
		setProperty(KEY_APS5_BASIC_AUTH_USERNAME, null);
		setProperty(KEY_APS5_BASIC_AUTH_PASSWORD, null);
		setProperty(KEY_APS5_WEBSERVICE_URL, null);
		setProperty(KEY_APS5_WEBSERVICE_NAMESPACE,
				"http://alvivik.com/delegent/pdpsimple/v5");
		setProperty(KEY_APS5_WEBSERVICE_LOCALNAME, "DelegentPDP");
		// Because the type defaults to jks, initializeLocal sets javax.net.ssl.trustStoreType on
		// every initialization unless this value is set to null.
		setProperty(KEY_TRUSTSTORE_TYPE, "jks");
		setProperty(KEY_TRUSTSTORE_FILE, null);
		setProperty(KEY_TRUSTSTORE_PASSWORD, null);
	}

	@SuppressWarnings("unchecked")
	public Aps5WsPDPConnectionProperties() {
		// Binds these properties to Aps5WsPDPConnection, which passes this class to its own
		// superclass in turn.
		super(Aps5WsPDPConnection.class);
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
