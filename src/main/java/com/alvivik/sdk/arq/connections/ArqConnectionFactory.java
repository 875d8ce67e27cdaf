package com.alvivik.sdk.arq.connections;

import com.alvivik.sdk.arq.raw.connections.ArqRawConnection;
import com.alvivik.sdk.arq.raw.connections.ArqRawConnectionProperties;
import com.alvivik.sdk.arq.raw.connections.ConfigurableArqRawConnection;
import com.alvivik.sdk.arq.sql.connections.ArqSqlConnection;
import com.alvivik.sdk.arq.sql.connections.ArqSqlConnectionProperties;
import com.alvivik.sdk.arq.sql.connections.ConfigurableArqSqlConnection;
import com.alvivik.sdk.utility.SDKLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Provides static methods for constructing Arq connections.
 */
public class ArqConnectionFactory {
	private static final String PROPS_MISSING = "Cannot find the properties in classpath";
	
	private static final String ARQ_SQL_PROPERTIES = "arqsql.properties";
	private static final String ARQ_RAW_PROPERTIES = "arqraw.properties";
	
	private static final SDKLogger logger = new SDKLogger(ArqConnectionFactory.class);
	
	/**
	 * Creates and returns a new <code>ArqSqlConnection</code>, retrieving 
	 * the properties from the class path resource file
	 * "arqsql.properties".
	 * <p>The method uses the class loader of the current thread to 
	 * retrieve the resource.
	 * 
	 * @exception IOException
	 * @exception ArqException If the classpath does not contain
	 * "arqsql.properties".
	 * @return the newly created <code>ArqSqlConnection</code>
	 * @see #getArqSqlConnection(InputStream)
	 */
	public static ArqSqlConnection getArqSqlConnection() throws IOException, ArqException {

		// The resource is looked up through the context class loader, so it resolves against the
		// calling thread's classpath. A null stream means the resource is absent.
		final InputStream propertiesStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(ARQ_SQL_PROPERTIES);
		
		if (propertiesStream == null) {
			final ArqException e = new ArqException(PROPS_MISSING);
			logger.error(e.getMessage(), e);
			throw e;
		}
		
		try {
			return getArqSqlConnection(propertiesStream);
		} finally {
			propertiesStream.close();
		}
	}

	/**
	 * Creates and returns a new <code>ArqSqlConnection</code> using the
	 * contents of the given file name. The properties in the file will be used
	 * to create the <code>ArqSqlConnection</code> using
	 * {@link #getArqSqlConnection(InputStream)}.
	 * @exception IOException If the given file cannot be opened.
	 * @exception ArqException If the connection cannot be created.
	 */
	public static ArqSqlConnection getArqSqlConnection(String fileArqSqlProperties) throws IOException, ArqException {

		final FileInputStream propertiesStream = new FileInputStream(fileArqSqlProperties);
		
		try {
			return getArqSqlConnection(propertiesStream);
		} finally {
			propertiesStream.close();
		}
	}
	
	/**
	 * Creates and returns a new <code>ArqSqlConnection</code> using the
	 * contents of the given stream. You can read the stream from a disk
	 * file, retrieve a stream from a resource, or take any other approach as
	 * long as you can read the contents from an InputStream object.
	 * @param propertiesStream the stream from which the {@link ArqSqlConnectionProperties} can
	 * be read.
	 * @exception IOException
	 * @exception ArqException If the connection cannot be created, e.g. the driver property is missing
	 */
	public static ArqSqlConnection getArqSqlConnection(InputStream propertiesStream) throws IOException, ArqException {

		ArqSqlConnection arqSqlConnection = null;
		
		try {
			final Properties properties = new Properties();
			properties.load(propertiesStream);
			
			String driverClassName = properties.getProperty(ArqSqlConnectionProperties.KEY_ARQSQL_DRIVER.id());
			if (driverClassName == null) {
				throw new ArqException("Missing '" + ArqSqlConnectionProperties.KEY_ARQSQL_DRIVER + "' property");
			}
			
			Class<? extends ArqSqlConnection>  driverClassGeneric = null;
			try {
				@SuppressWarnings("unchecked")
				Class<? extends ArqSqlConnection> driverClass = (Class<? extends ArqSqlConnection>) ArqConnectionFactory.class.getClassLoader().loadClass(driverClassName);
				driverClassGeneric = driverClass;
			} catch (Exception e) {
				logger.debug(e.getLocalizedMessage(), e);
				throw new ArqException("Unable to find ArqSql driver class: " + driverClassName, e);
			}
			
			// The driver class needs an accessible no-argument constructor.
			arqSqlConnection = driverClassGeneric.newInstance();
			
			// A configurable driver is only used here to learn its properties class. The
			// properties overload loads and instantiates the driver a second time, and this first
			// instance is discarded. A non-configurable driver is returned as is, without
			// properties or initialize().
			if (arqSqlConnection instanceof ConfigurableArqSqlConnection) {
				final ConfigurableArqSqlConnection confArqSqlConn = (ConfigurableArqSqlConnection) arqSqlConnection;
				
				// The declared properties class must have a no-argument constructor and extend
				// ArqSqlConnectionProperties; otherwise the call or the cast fails.
				final ArqSqlConnectionProperties props = (ArqSqlConnectionProperties) confArqSqlConn.getConnectionPropertiesClass().newInstance();
				props.setProperties(properties);
				
				return getArqSqlConnection(props);
			}

		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage(), e);
			throw new ArqException("Failed to create the ArqSqlConnection object", e);
		}
		return arqSqlConnection;
	}
	
	public static ArqSqlConnection getArqSqlConnection(final ArqSqlConnectionProperties arqConnectionProperties) throws ArqException {

		String driverClassName = null;
		// Null properties are reported the same way as a missing driver key.
		if (arqConnectionProperties != null) {
			driverClassName = arqConnectionProperties.getProperty(ArqSqlConnectionProperties.KEY_ARQSQL_DRIVER);
		}

		if (driverClassName == null) {
			throw new ArqException("Missing '" + ArqSqlConnectionProperties.KEY_ARQSQL_DRIVER + "' property", null);
		}

		ArqSqlConnection arqSqlConnection = null;
		try {
			@SuppressWarnings("unchecked")
			final Class<? extends ArqSqlConnection> driverClass = (Class<? extends ArqSqlConnection>) ArqConnectionFactory.class.getClassLoader().loadClass(driverClassName);
			arqSqlConnection = driverClass.newInstance();


			if (arqSqlConnection instanceof ConfigurableArqSqlConnection) {
				final ConfigurableArqSqlConnection confArqSqlConnection = (ConfigurableArqSqlConnection) arqSqlConnection;
				// The properties must be set before initialize(), which reads them.
				confArqSqlConnection.setArqConnectionProperties(arqConnectionProperties);
				
				confArqSqlConnection.initialize();
			}
		} catch (ClassNotFoundException e) {
			throw new ArqException("Error while instantiating the " + ArqSqlConnectionProperties.KEY_ARQSQL_DRIVER + " property", e);
		} catch (InstantiationException e) {
			throw new ArqException("Error while instantiating the " + ArqSqlConnectionProperties.KEY_ARQSQL_DRIVER + " property", e);
		} catch (IllegalAccessException e) {
			throw new ArqException("Error while instantiating the " + ArqSqlConnectionProperties.KEY_ARQSQL_DRIVER + " property", e);
		}

		return arqSqlConnection;
	}
	
		
	/**
	 * Creates and returns a new <code>ArqRawConnection</code>, retrieving 
	 * the properties from the class path resource file
	 * "arqraw.properties".
	 * <p>The method uses the class loader of the current thread to 
	 * retrieve the resource.
	 * 
	 * @exception IOException
	 * @exception ArqException If the classpath does not contain
	 * "arqraw.properties".
	 * @return the newly created <code>ArqRawConnection</code>
	 * @see #getArqRawConnection(InputStream)
	 */
	public static ArqRawConnection getArqRawConnection() throws IOException, ArqException {

		// Same lookup as the SQL variant; a null stream means "arqraw.properties" is not on the
		// context classpath.
		final InputStream propertiesStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(ARQ_RAW_PROPERTIES);
		
		if (propertiesStream == null) {
			final ArqException e = new ArqException(PROPS_MISSING);
			logger.error(e.getMessage(), e);
			throw e;
		}
		
		try {
			return getArqRawConnection(propertiesStream);
		} finally {
			propertiesStream.close();
		}
	}

	/**
	 * Creates and returns a new <code>ArqRawConnection</code> using the
	 * contents of the given file name. The properties in the file will be used
	 * to create the <code>ArqRawConnection</code> using
	 * {@link #getArqRawConnection(InputStream)}.
	 * @exception IOException If the given file cannot be opened.
	 * @exception ArqException If the connection cannot be created.
	 */
	public static ArqRawConnection getArqRawConnection(String fileArqRawProperties) throws IOException, ArqException {

		final FileInputStream propertiesStream = new FileInputStream(fileArqRawProperties);
		
		try {
			return getArqRawConnection(propertiesStream);
		} finally {
			propertiesStream.close();
		}
	}
	
	/**
	 * Creates and returns a new <code>ArqRawConnection</code> using the
	 * contents of the given stream. You can read the stream from a disk
	 * file, retrieve a stream from a resource, or take any other approach as
	 * long as you can read the contents from an InputStream object.
	 * @param propertiesStream the stream from which the {@link ArqRawConnectionProperties} can
	 * be read.
	 * @exception IOException
	 * @exception ArqException If the connection cannot be created, e.g. the driver property is missing
	 */
	public static ArqRawConnection getArqRawConnection(InputStream propertiesStream) throws IOException, ArqException {

		ArqRawConnection arqRawConnection = null;
		
		try {
			final Properties properties = new Properties();
			properties.load(propertiesStream);
			
			final String driverClassName = properties.getProperty(ArqRawConnectionProperties.KEY_ARQRAW_DRIVER.id());
			if (driverClassName == null) {
				throw new ArqException("Missing '" + ArqRawConnectionProperties.KEY_ARQRAW_DRIVER + "' property");
			}
			
			Class<? extends ArqRawConnection>  driverClassGeneric = null;
			try {
				@SuppressWarnings("unchecked")
				Class<? extends ArqRawConnection> driverClass = (Class<? extends ArqRawConnection>) ArqConnectionFactory.class.getClassLoader().loadClass(driverClassName);
				driverClassGeneric = driverClass;
			} catch (Exception e) {
				logger.debug(e.getLocalizedMessage(), e);
				throw new ArqException("Unable to find ArqRaw driver class: " + driverClassName, e);
			}
			
			arqRawConnection = driverClassGeneric.newInstance();
			
			// As in the SQL variant, this instance only supplies the properties class. The
			// properties overload creates and initializes a fresh instance.
			if (arqRawConnection instanceof ConfigurableArqRawConnection) {
				final ConfigurableArqRawConnection confArqRawConn = (ConfigurableArqRawConnection) arqRawConnection;
				
				final ArqRawConnectionProperties props = (ArqRawConnectionProperties) confArqRawConn.getConnectionPropertiesClass().newInstance();
				props.setProperties(properties);
				
				return getArqRawConnection(props);
			}

		} catch (Exception e) {
			logger.debug(e.getLocalizedMessage(), e);
			throw new ArqException("Failed to create the ArqRawConnection object", e);
		}
		return arqRawConnection;
	}
	
	public static ArqRawConnection getArqRawConnection(final ArqRawConnectionProperties arqConnectionProperties) throws ArqException {

		String driverClassName = null;
		// Null properties are reported as a missing driver key.
		if (arqConnectionProperties != null) {
			driverClassName = arqConnectionProperties.getProperty(ArqRawConnectionProperties.KEY_ARQRAW_DRIVER);
		}

		if (driverClassName == null) {
			throw new ArqException("Missing '" + ArqRawConnectionProperties.KEY_ARQRAW_DRIVER + "' property", null);
		}

		ArqRawConnection arqRawConnection = null;
		try {
			@SuppressWarnings("unchecked")
			final Class<? extends ArqRawConnection> driverClass = (Class<? extends ArqRawConnection>) ArqConnectionFactory.class.getClassLoader().loadClass(driverClassName);
			arqRawConnection = driverClass.newInstance();


			if (arqRawConnection instanceof ConfigurableArqRawConnection) {
				final ConfigurableArqRawConnection confArqRawConnection = (ConfigurableArqRawConnection) arqRawConnection;
				// The properties must be set first because initialize() validates them.
				confArqRawConnection.setArqConnectionProperties(arqConnectionProperties);
				
				confArqRawConnection.initialize();
			}
		} catch (ClassNotFoundException e) {
			throw new ArqException("Error while instantiating the " + ArqRawConnectionProperties.KEY_ARQRAW_DRIVER + " property", e);
		} catch (InstantiationException e) {
			throw new ArqException("Error while instantiating the " + ArqRawConnectionProperties.KEY_ARQRAW_DRIVER + " property", e);
		} catch (IllegalAccessException e) {
			throw new ArqException("Error while instantiating the " + ArqRawConnectionProperties.KEY_ARQRAW_DRIVER + " property", e);
		}

		return arqRawConnection;
	}
	

}
