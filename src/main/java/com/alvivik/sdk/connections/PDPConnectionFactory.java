package com.alvivik.sdk.connections;

import com.alvivik.sdk.connections.aps5.soap.Aps5SimpleSoapPDPConnection;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;
import com.alvivik.sdk.utility.SDKLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * A Factory from which you can build an instance of a {@link PDPConnection} based on setup properties.<br>
 * It reads the contents of a PDP setup properties file, instantiates a connection object of the required type, delegates instantiation to it, then passes back the loaded instance to the caller.
 */
@Deprecated
public class PDPConnectionFactory {

    private static final String PROPS_MISSING = "Cannot find pdp.properties at pdp.properties in classpath";

    private static final String PDP_PROPERTIES = "pdp.properties";

    private static final SDKLogger logger = new SDKLogger(PDPConnectionFactory.class);

    /**
     * Builds a new {@link PDPConnection} instance from data contained in a properties file.
     * <p>Due to the mutability of configurations that can be applied, this method always returns new instances for each call.</p>
     * @return A {@link PDPConnection} instance; typically a concrete class that extends {@link ConfigurablePDPConnection}.
     * @throws PDPConnectionException Upon misconfiguration or instantiation failure.
     */
    public static PDPConnection getPDPConnection() throws PDPConnectionException, IOException {

        // The properties file is looked up through the context class loader, while driver classes
        // are loaded through this factory's own class loader.
        InputStream propIs = Thread.currentThread().getContextClassLoader().getResourceAsStream(PDP_PROPERTIES);
        if (propIs == null) {
            final PDPConnectionException e = new PDPConnectionException(PROPS_MISSING);
            logger.error(e.getMessage(), e);
            throw e;
        }
        try {
            return getPDPConnection(propIs);
        } finally {
            IOUtils.closeQuietly(propIs);
        }
    }

    /**
     * Builds a new {@link PDPConnection} instance.
     * @param filePDPProperties The path to the file containing all the required properties to know which implementation to build.
     * @return A {@link PDPConnection} instance; typically a concrete class that extends {@link ConfigurablePDPConnection}.
     * @throws PDPConnectionException Upon misconfiguration or instantiation failure.
     * @throws IOException If the {filePDPProperties} was not found.
     */
    public static PDPConnection getPDPConnection(String filePDPProperties) throws PDPConnectionException, IOException {
        // A missing file surfaces as FileNotFoundException, an IOException, and is not wrapped in
        // PDPConnectionException.
        FileInputStream propIs = new FileInputStream(filePDPProperties);

        try {
            return getPDPConnection(propIs);
        } finally {
            IOUtils.closeQuietly(propIs);
        }
    }

    /**
     * Wrapper method for the creation of new PDP connections from properties using an input stream to be able to get it from elsewhere rather than an actual file
     * like for example in J2EE where the properties are already in some context parameters
     * @param propertiesStream the inputstream pointing to the property
     * @return PDPConnection
     * @throws PDPConnectionException
     */
    public static PDPConnection getPDPConnection(InputStream propertiesStream) throws PDPConnectionException {
        PDPConnection pdpConn = null;
        try {
            Properties p = new Properties();
            // A load failure, and any failure below, is caught by the outer handler and rethrown
            // as a generic PDPConnectionException.
            p.load(propertiesStream);
            // From the properties, discover the qualified name of the PDP impl class to load, then load it, instantiate it, and initialize it accordingly.
            String driverClassName = p.getProperty(PDPConnectionProperties.KEY_PDP_DRIVER.id());
            // Inside the try, so this message ends up as the cause of the generic failure, not the
            // top-level message.
            if (driverClassName == null) {
                throw new PDPConnectionException("Missing '" + PDPConnectionProperties.KEY_PDP_DRIVER + "' property");
            }
            Class<? extends PDPConnection> driverClassGeneric = null;
            try {
                @SuppressWarnings("unchecked") // NOSONAR
                Class<? extends PDPConnection> driverClass = (Class<? extends PDPConnection>) PDPConnectionFactory.class.getClassLoader().loadClass(driverClassName);
                driverClassGeneric = driverClass;
            }
            catch (Exception e) {
                logger.debug(e.getLocalizedMessage(), e);
                throw new PDPConnectionException("Unable to find PDP driver class: " + driverClassName, e);

            }
            // The driver class needs an accessible no-argument constructor.
            pdpConn = driverClassGeneric.newInstance();
            // Allow the connection to check and process the connection properties. It's an optional step, for backward compatibility of custom connection classes.
            if (pdpConn instanceof ConfigurablePDPConnection) {
                ConfigurablePDPConnection confPDPConn = (ConfigurablePDPConnection) pdpConn;
                PDPConnectionProperties props = (PDPConnectionProperties) confPDPConn.getConnectionPropertiesClass().newInstance();
                props.setProperties(p);
                // This first instance only supplies its properties class. getPDPConnection(props)
                // loads the driver again from the same key and returns a second, initialized
                // instance.
                return getPDPConnection(props);
            }
        } catch (Exception e) {
            logger.debug(e.getLocalizedMessage(), e);
            throw new PDPConnectionException("Failed to create the PDPConnection object", e);
        }
        // Reached only for drivers that do not extend ConfigurablePDPConnection. They are returned
        // uninitialized and never receive the loaded properties.
        return pdpConn;
    }

    /**
     *  An instantiatePDPConnection method which takes an instance already built from the PDPConnectionProperties class.
     *
     * @param pdpConnProperties The connection properties instance.
     * @return The resulting PDPConnection instance for the wanted protocol.
     * @throws PDPConnectionException Failed to create or initialize the PDP connection instance.
     */
    public static PDPConnection getPDPConnection(PDPConnectionProperties pdpConnProperties) throws PDPConnectionException {
        PDPConnection pdpConn = null;
        try {

            // The driver class name comes from the properties object itself.
            String driverName = pdpConnProperties.getProperty(PDPConnectionProperties.KEY_PDP_DRIVER);
            @SuppressWarnings("unchecked") // NOSONAR
            Class<? extends PDPConnection> driverClass = (Class<? extends PDPConnection>) PDPConnectionFactory.class.getClassLoader().loadClass(driverName);
            pdpConn = driverClass.newInstance();

            if (pdpConn instanceof ConfigurablePDPConnection) {
                ConfigurablePDPConnection confPDPConn = (ConfigurablePDPConnection) pdpConn;
                // Must come before initialize(), which validates these properties.
                confPDPConn.setPdpConnectionProperties(pdpConnProperties);
                try {
                   // A failure here is logged, then caught and logged again by the outer handler
                   // with a second wrapper.
                   confPDPConn.initialize();
                } catch (Exception e) {
                    final PDPConnectionException pe = new PDPConnectionException("Unable to initialize PDP connection", e);
                    logger.error(pe.getMessage(), pe);
                    throw pe;
                }
            }
        } catch (Exception e) {
            final PDPConnectionException pe = new PDPConnectionException("Failed to create the PDPConnection object", e);
            logger.error(pe.getMessage(), pe);
            throw pe;
        }

        return pdpConn;
    }

    /**
     *  An method that returns a properly configured pdpProperties class according to the driver define in the pdpProperties file
     *
     * @param propIs An input stream wrapping main property element
     * @return The PDPConnectionProperties for the PDPConnection associated with this property file.
     * @throws PDPConnectionException Failed to load the properties.
     */
    public static PDPConnectionProperties getPDPConnectionProperties(InputStream propIs) throws PDPConnectionException {
        try {
            if (propIs == null) {
                // A null stream, for example a missing classpath resource, is thrown here and then
                // wrapped by the catch below.
                throw new RuntimeException(PROPS_MISSING);
            }
            Properties properties = new Properties();
            properties.load(propIs);

            // Properties declared in the loaded file, including pdp driver.
            PDPConnectionProperties pdpProperties = new PDPConnectionProperties(Aps5SimpleSoapPDPConnection.class);

            String driverName = (String) properties.get(PDPConnectionProperties.KEY_PDP_DRIVER.id());
            @SuppressWarnings("unchecked") // NOSONAR
            Class<? extends PDPConnection> driverClass = (Class<? extends PDPConnection>) PDPConnectionFactory.class.getClassLoader().loadClass(driverName);
            // Instantiated only to learn its properties class, then discarded without being
            // initialized.
            PDPConnection pdpConn = driverClass.newInstance();
            if (pdpConn instanceof ConfigurablePDPConnection) {
                ConfigurablePDPConnection confPDPConn = (ConfigurablePDPConnection) pdpConn;
                pdpProperties = (PDPConnectionProperties) confPDPConn.getConnectionPropertiesClass().newInstance();
            }

            // Copies every loaded entry, the driver key included, into whichever properties type
            // was chosen.
            pdpProperties.setProperties(properties);

            return pdpProperties;

        } catch (Exception e) {
            final PDPConnectionException pe = new PDPConnectionException("Failed to create the PDPConnection object", e);
            logger.error(pe.getMessage(), pe);
            throw pe;
        }
    }

    /**
     *  An method that returns a properly configured pdpProperties class according to the driver define in the pdpProperties file
     *
     * @param filePDPProperties A file containing main property element
     * @return The PDPConnectionProperties for the PDPConnection associated with this property file.
     * @throws PDPConnectionException Failed to load the properties.
     */
    public static PDPConnectionProperties getPDPConnectionProperties(String filePDPProperties) throws PDPConnectionException, FileNotFoundException {
        FileInputStream propIs = new FileInputStream(filePDPProperties);
        try {
            return getPDPConnectionProperties(propIs);
        } finally {
            IOUtils.closeQuietly(propIs);
        }
    }

    /**
     *  An method that returns a properly configured pdpProperties class according to the driver define in the pdpProperties file
     *
     * @return The PDPConnectionProperties for the PDPConnection associated with this property file.
     * @throws PDPConnectionException Failed to load the properties.
     */
    public static PDPConnectionProperties getPDPConnectionProperties() throws PDPConnectionException {
        // No null check here. A missing resource is reported by the called method.
        InputStream propIs = Thread.currentThread().getContextClassLoader().getResourceAsStream(PDP_PROPERTIES);
        try {
            return getPDPConnectionProperties(propIs);
        } finally {
            IOUtils.closeQuietly(propIs);
        }
    }
}
