package com.alvivik.sdk.connections;

import com.alvivik.sdk.connections.aps5.soap.Aps5SimpleSoapPDPConnection;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Factory for getting PDP connection
 * 
 */
public class BuildablePDPConnectionFactory {
    /**
     * Exception message thrown when pdp properties are missing
     */
    private static final String PROPS_MISSING = "Cannot find pdp.properties at pdp.properties in classpath";

    /**
     * Externalized PDP properties file
     */
    private static final String PDP_PROPERTIES = "pdp.properties";
    /**
     * Exception message thrown when connection object creation fails
     */
    private static final String PDP_CONN_OBJ_CREATE_FAILED_ERR_MSG = "Failed to create the BuildablePDPConnection object";

    /**
     * Exception message thrown when connection object properties cannot be created
     */
    private static final String PDP_CONN_PROPS_OBJ_CREATE_FAILED_ERR_MSG = "Failed to create the PDPConnectionProperties object";
    
    /**
     * This class has only static methods and is never instantiated.
     */
    private BuildablePDPConnectionFactory(){};

    /**
     * 
     * @return new PDP connection if using pdp.properties
     * @throws PDPConnectionException
     *             if fails to create the BuildablePDPConnection object using the PDP input streams
     */
    public static BuildablePDPConnection getPDPConnection() throws PDPConnectionException {
    	// The properties file is looked up through the context class loader. Driver classes are
    	// loaded through this class's own loader instead.
    	InputStream propIs = Thread.currentThread().getContextClassLoader().getResourceAsStream(PDP_PROPERTIES);
		if (propIs != null){
			try {
				return getPDPConnection(propIs);
			} finally {
				IOUtils.closeQuietly(propIs);
			}
		}
		throw new PDPConnectionException(PROPS_MISSING);
    }
    
    /**
     * 
     * @param filePDPProperties
     *            path to the PDP specific properties file
     * @return new PDP connection if using an external file
     * @throws PDPConnectionException
     *             if fails to create the BuildablePDPConnection object using the PDP input streams
     */
    public static BuildablePDPConnection getPDPConnection(String filePDPProperties) throws PDPConnectionException {
    	try {
			// FileNotFoundException is an IOException, so a missing file surfaces with the generic
			// creation-failure message.
			FileInputStream propIs = new FileInputStream(filePDPProperties);	    	
	    	try {
	    		return getPDPConnection(propIs);
	    	} finally {
	    		IOUtils.closeQuietly(propIs);
	    	}
	    } catch (IOException e) {
	    	throw new PDPConnectionException(PDP_CONN_OBJ_CREATE_FAILED_ERR_MSG, e);
		}
    }

    /**
     * 
     * @param propertiesStream
     *            input stream that contains the PDP specific properties file
     * @return new PDP connection
     * @throws PDPConnectionException
     *             if fails to create the BuildablePDPConnection object using the PDP input streams
     */
    public static BuildablePDPConnection getPDPConnection(InputStream propertiesStream) throws PDPConnectionException {
    	// There are two outcomes. A configurable driver gets its own properties type and is handed
    	// to the properties overload, which sets the properties and initializes it. Any other
    	// driver is returned as created, without initialization.
    	BuildablePDPConnection pdpConn = null;
    	try {    		
    		Properties properties = new Properties();
    		properties.load(propertiesStream);
    		String driverClassName = properties.getProperty(PDPConnectionProperties.KEY_PDP_DRIVER.id());
    		if (driverClassName == null) throw new PDPConnectionException("Missing '" + PDPConnectionProperties.KEY_PDP_DRIVER + "' property");
    		@SuppressWarnings("rawtypes")
			Class driverClassGeneric = getDriverClass(driverClassName);
    		@SuppressWarnings("unchecked")
			Class<? extends BuildablePDPConnection> driverClass = driverClassGeneric;
    		// The driver class needs an accessible no-argument constructor.
    		pdpConn = driverClass.newInstance();

    		if (pdpConn instanceof ConfigurablePDPConnection) {
    			ConfigurablePDPConnection confPDPConn = (ConfigurablePDPConnection) pdpConn;
    			PDPConnectionProperties props; 
    			// The driver decides which PDPConnectionProperties subtype holds its settings.
    			// That type also needs a no-argument constructor.
    			props = (PDPConnectionProperties) confPDPConn.getConnectionPropertiesClass().newInstance();
    			props.setProperties(properties);
    			// The properties overload loads the driver class again and creates a second
    			// instance. The instance created above only served to find the properties type and
    			// is dropped.
    			return getPDPConnection(props);
    		}
    	}
    	catch (Exception e) {
    		throw new PDPConnectionException(PDP_CONN_OBJ_CREATE_FAILED_ERR_MSG, e);
    	}
    	
    	// Reached only for drivers that are not configurable.
    	return pdpConn;
    }
    
    /**
     * 
     * @param pdpConnProperties
     *            pdp connection properties
     * @return new PDP connection
     * @throws PDPConnectionException
     *             if fails to create the BuildablePDPConnection object using the PDP connection properties
     */
    public static BuildablePDPConnection getPDPConnection(PDPConnectionProperties pdpConnProperties) throws PDPConnectionException {
        BuildablePDPConnection pdpConn = null;
        
        try {
            String pdpDriverName = pdpConnProperties.getProperty(PDPConnectionProperties.KEY_PDP_DRIVER);

            @SuppressWarnings("unchecked")
            Class<? extends BuildablePDPConnection> pdpDriverClass = (Class<? extends BuildablePDPConnection>)
            																BuildablePDPConnectionFactory.class.getClassLoader().loadClass(pdpDriverName);
            pdpConn = pdpDriverClass.newInstance();
            
            if (pdpConn instanceof ConfigurablePDPConnection) {
            	ConfigurablePDPConnection confPDPConn = (ConfigurablePDPConnection) pdpConn;
            	// Properties must be set before initialize so the connection starts with its
            	// settings.
            	confPDPConn.setPdpConnectionProperties(pdpConnProperties);
            	initializeConnection(confPDPConn);
            }
        }        
        catch (Exception e) {
        	throw new PDPConnectionException(PDP_CONN_OBJ_CREATE_FAILED_ERR_MSG, e);
        }
        
        return pdpConn;
    }

    /**
     * 
     * @param propIs
     *            input stream that contains the PDP specific properties file
     * @return new PDP connection properties
     * @throws PDPConnectionException
     *             if fails to create the BuildablePDPConnection object using the PDP input streams
     */
    public static PDPConnectionProperties getPDPConnectionProperties(InputStream propIs) throws PDPConnectionException {
    	 
    	try {
			if (propIs == null) throw new PDPConnectionException(PROPS_MISSING);

    		Properties properties = new Properties();
    		properties.load(propIs);
    		// This default properties type is kept when the driver is not configurable.
    		PDPConnectionProperties pdpProperties = new PDPConnectionProperties(Aps5SimpleSoapPDPConnection.class);

    		String driverName = (String) properties.get(PDPConnectionProperties.KEY_PDP_DRIVER.id());
	    	@SuppressWarnings("unchecked")
			Class<? extends BuildablePDPConnection> driverClass = (Class<? extends BuildablePDPConnection>)
	    																BuildablePDPConnectionFactory.class.getClassLoader().loadClass(driverName);
	    	// This instance is created only to ask for its properties type. It is neither
	    	// configured nor initialized and is then dropped.
	    	BuildablePDPConnection pdpConn = driverClass.newInstance();
	    	
	    	if (pdpConn instanceof ConfigurablePDPConnection) {
	    		ConfigurablePDPConnection confPDPConn = (ConfigurablePDPConnection) pdpConn;
	    		pdpProperties = (PDPConnectionProperties) confPDPConn.getConnectionPropertiesClass().newInstance();
	    	}
	    	
	    	// The raw properties are copied in only after the final type is chosen, so they land
	    	// in the driver-specific object.
	    	pdpProperties.setProperties(properties);
	    	return pdpProperties;

    	}
    	catch (Exception e){
        	throw new PDPConnectionException(PDP_CONN_OBJ_CREATE_FAILED_ERR_MSG, e);
        }
    }
    
    /**
     * 
     * @param pdpPropFilepath
     *            path to the PDP specific properties file
     * @return new PDP connection properties
     * @throws PDPConnectionException
     *             if fails to create the BuildablePDPConnection object using the PDP propeties file
     */
    public static PDPConnectionProperties getPDPConnectionProperties(String pdpPropFilepath) throws PDPConnectionException {
    	PDPConnectionProperties pdpConnProperties = null;
        try {
        	FileInputStream propIs = new FileInputStream(pdpPropFilepath);
        	try {
        		pdpConnProperties = BuildablePDPConnectionFactory.getPDPConnectionProperties(propIs);
        	} finally {
        		IOUtils.closeQuietly(propIs);
        	}
        } 
        catch (IOException e) {
        	throw new PDPConnectionException(PDP_CONN_PROPS_OBJ_CREATE_FAILED_ERR_MSG, e);
		}
        return pdpConnProperties;
    }
    
    /**
     * 
     * @return new PDP connection properties
     * @throws PDPConnectionException
     *             if fails to create the BuildablePDPConnection object using the default PDP propeties
     */
    public static PDPConnectionProperties getPDPConnectionProperties() throws PDPConnectionException {
        // When the resource is absent the stream is null, and the stream overload reports that
        // with the missing-properties message.
        InputStream propIs = Thread.currentThread().getContextClassLoader().getResourceAsStream(PDP_PROPERTIES);
		try {
			return BuildablePDPConnectionFactory.getPDPConnectionProperties(propIs);
		} finally {
			IOUtils.closeQuietly(propIs);
		}
    }
    
    @SuppressWarnings("rawtypes")
	private static Class getDriverClass(String driverClassName) throws PDPConnectionException {
		try {
			return BuildablePDPConnectionFactory.class.getClassLoader().loadClass(driverClassName);
		} catch (Exception e) {
			throw new PDPConnectionException("Unable to find PDP driver class: " + driverClassName, e);
		}
	}
    
    /**
     * Any failure from initialize, checked or not, is wrapped with a message saying initialization
     * failed.
     */
    private static void initializeConnection(ConfigurablePDPConnection confPDPConn) throws PDPConnectionException {
    	try {
    		confPDPConn.initialize();
    	} catch (Exception e) {    	
    		throw new PDPConnectionException("Unable to initialize PDP connection", e);
    	}
    }
}
