/*
 * Base for ARQSQL connections that are set up from a properties object. Callers first set the
 * properties, then call initialize, which runs validate on them and hands over to the subclass's
 * initializeLocal only if that check passes. The properties class given to the constructor is
 * kept, so callers can learn which properties type a connection expects.
 */
package com.alvivik.sdk.arq.sql.connections;

import com.alvivik.sdk.arq.connections.ArqException;
import com.alvivik.sdk.utility.SDKLogger;

public abstract class ConfigurableArqSqlConnection<PROP extends ArqSqlConnectionProperties> implements ArqSqlConnection {

    protected static SDKLogger logger = new SDKLogger(ConfigurableArqSqlConnection.class);
    private PROP arqConnectionProperties;
    private Class<? extends ArqSqlConnectionProperties> propertiesClass;

    protected ConfigurableArqSqlConnection(Class<? extends ArqSqlConnectionProperties> propClass) {
        propertiesClass = propClass;
    }

    public PROP getArqConnectionProperties() {
        return arqConnectionProperties;
    }

    /**
     * Must follow setArqConnectionProperties: with no properties set, calling validate on null
     * throws NullPointerException before any subclass setup runs.
     */
    public void initialize() throws ArqException {
        boolean isValid = getArqConnectionProperties().validate();
        if (!isValid) {
            ArqException e = new ArqException("Connection properties are not valid, see logger for more information");
            logger.error(e.getMessage(), e);
            throw e;
        }
        initializeLocal();
    }

    protected abstract void initializeLocal() throws ArqException;

    public final Class<? extends ArqSqlConnectionProperties> getConnectionPropertiesClass() {
        return propertiesClass;
    }

    public final void setArqConnectionProperties(PROP arqConnectionProperties) {
        this.arqConnectionProperties = arqConnectionProperties;
    }
}
