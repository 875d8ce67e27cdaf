/*
 * Declares the configuration keys of the web-service PDP connection and seeds each one with a
 * default when constructed; the getters read the values back as strings. Subclasses pass their
 * connection class and their own default URL. The instance id starts as null and must be set
 * before evaluation, because the connection rejects a null instance. Both store types default to
 * JKS, while store files, passwords and alias start as null.
 */
package com.alvivik.sdk.connections.aps4.ws;

import com.alvivik.sdk.connections.PDPConnection;
import com.alvivik.sdk.connections.properties.DescriptiveKey;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;

public abstract class AbstractSecurePdp4ConnectionProperties extends PDPConnectionProperties 
{	
	/**
	 * The URL and instance keys are built as DescriptiveKey.Mandatory, unlike the plain
	 * DescriptiveKey entries declared after them.
	 */
	public static final DescriptiveKey KEY_URL = 								new DescriptiveKey.Mandatory("ws.url", "The URL to the PDP WS Metro WSDL");
	public static final DescriptiveKey KEY_INSTANCE = 							new DescriptiveKey.Mandatory("instance", "The id of the PDP instance in the server");
	public static final DescriptiveKey KEY_NAMESPCE = 							new DescriptiveKey("ws.namespace", "The namespace of the web service.");
	public static final DescriptiveKey KEY_NAME = 								new DescriptiveKey("ws.name", "The name of the web service");
	public static final DescriptiveKey KEY_TRUSTSTORE_FILE = 					new DescriptiveKey("truststore.file", "The file that contains the truststore");
	public static final DescriptiveKey KEY_TRUSTSTORE_PASSWORD = 				new DescriptiveKey("truststore.password", "The truststore's password");
	/**
	 * Holds a java.security KeyStore type name; the CXF connection writes it into the Merlin
	 * crypto properties.
	 */
	public static final DescriptiveKey KEY_TRUSTSTORE_TYPE = 					new DescriptiveKey("truststore.type", "Type of the truststore. Default is JKS.");
	public static final DescriptiveKey KEY_KEYSTORE_FILE = 						new DescriptiveKey("keystore.file", "The file that contains the keystore");
	public static final DescriptiveKey KEY_KEYSTORE_PASSWORD = 					new DescriptiveKey("keystore.password", "The keystore's password");
	public static final DescriptiveKey KEY_KEYSTORE_ALIAS = 					new DescriptiveKey("keystore.alias", "The alias for the keystore's entry");
	public static final DescriptiveKey KEY_KEYSTORE_TYPE = 						new DescriptiveKey("keystore.type", "Type of the keystore. Default is JKS");

	
	/**
	 * Each key is given a value here, so every getter below returns either the default set here or
	 * whatever was configured later.
	 */
	protected AbstractSecurePdp4ConnectionProperties(Class<? extends PDPConnection> connectionClass, final String defaultUrl)
	{
		super(connectionClass);
		
		setProperty(KEY_URL, defaultUrl);
		// Starts as null; evaluation fails with "Instance property is null" while getInstance
		// still returns null.
		setProperty(KEY_INSTANCE, null);
		// The namespace and name are combined into the QName that selects the service inside the
		// WSDL at the configured URL.
		setProperty(KEY_NAMESPCE, "http://alvivik.com/delegent/pdpsimple/v1");
		setProperty(KEY_NAME, "DelegentPDP");
		setProperty(KEY_TRUSTSTORE_FILE, null);
		setProperty(KEY_TRUSTSTORE_PASSWORD, null);
		setProperty(KEY_TRUSTSTORE_TYPE, "JKS");
		setProperty(KEY_KEYSTORE_FILE, null);
		setProperty(KEY_KEYSTORE_PASSWORD, null);
		setProperty(KEY_KEYSTORE_ALIAS, null);
		setProperty(KEY_KEYSTORE_TYPE, "JKS");

	}

	/**
	 * The CXF connection parses this value with java.net.URL, so a malformed value fails during
	 * initialization, not at the first evaluation.
	 */
	public String getWsUrl() { return getProperty(KEY_URL); }

	public String getInstance() { return getProperty(KEY_INSTANCE); }

	public String getWsNamespace() { return getProperty(KEY_NAMESPCE); }

	public String getWsName() { return getProperty(KEY_NAME); }

	/**
	 * The store file, password and type values end up as Merlin crypto properties; with a null
	 * value there, Properties.setProperty throws and initialization fails.
	 */
	public String getTruststoreFile() { return getProperty(KEY_TRUSTSTORE_FILE); }

	public String getTruststorePassword() { return getProperty(KEY_TRUSTSTORE_PASSWORD); }

	public String getTruststoreType() { return getProperty(KEY_TRUSTSTORE_TYPE); }
	
	public String getKeystoreFile() { return getProperty(KEY_KEYSTORE_FILE); }

	public String getKeystorePassword() { return getProperty(KEY_KEYSTORE_PASSWORD); }

	public String getKeystoreAlias() { return getProperty(KEY_KEYSTORE_ALIAS); }

	public String getKeystoreType() { return getProperty(KEY_KEYSTORE_TYPE); }
}
