package com.alvivik.sdk.arq.raw.connections;

import com.alvivik.sdk.arq.connections.ArqException;
import com.alvivik.sdk.utility.SDKLogger;

/**
 * <p>A partial {@code ArqRawConnection} implementation that is configured through
 * an {@code ArqRawConnectionProperties} instance.</p>
 *
 * <p>Subclasses provide the class of their properties in the constructor and
 * perform their own set-up in {@link #initializeLocal()}.</p>
 */
public abstract class ConfigurableArqRawConnection<PROP extends ArqRawConnectionProperties> implements ArqRawConnection {
    /**
     * The logger
     */
    protected static SDKLogger logger = new SDKLogger(ConfigurableArqRawConnection.class);
    /**
     * the object that manage properties of the connection
     */
    private PROP arqConnectionProperties;
    /**
     * the class that implements {@link ArqRawConnectionProperties}
     *
     * @see #getConnectionPropertiesClass()
     */
    private Class<? extends ArqRawConnectionProperties> propertiesClass;

    protected ConfigurableArqRawConnection(
            Class<? extends ArqRawConnectionProperties> propClass) {
        // The factory instantiates this class reflectively to build the properties it passes to
        // setArqConnectionProperties.
        this.propertiesClass = propClass;
    }
    
	public PROP getArqConnectionProperties() {
		return arqConnectionProperties;
	}

    /**
     * Properties must be set before this call; with none set, validate() is invoked on null and
     * throws NullPointerException.
     */
    public void initialize() throws ArqException {
        // Check if the ArqProperties are valid
        boolean isValid = getArqConnectionProperties().validate();
        if (!isValid) {
            ArqException e = new ArqException("Connection properties are not valid, see logger for more information");
            logger.error(e.getMessage(), e);
            throw e;
        }
        
        // Runs only after validation has passed, so subclasses can rely on valid properties.
        initializeLocal();
        
    }
    
    protected abstract void initializeLocal() throws ArqException;
    

    public final Class<? extends ArqRawConnectionProperties> getConnectionPropertiesClass() {
        return propertiesClass;
    }

	/**
	 * Nothing is checked here; validation happens only in initialize().
	 */
	public final void setArqConnectionProperties(final PROP arqConnectionProperties) {
        this.arqConnectionProperties = arqConnectionProperties;
    }

}
