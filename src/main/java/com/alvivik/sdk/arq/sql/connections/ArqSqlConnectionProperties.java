/*
 * Holds the settings for an ARQSQL connection and adds a mandatory driver entry, which the
 * constructor fills with the implementation class's name, so each new instance starts out naming
 * the class passed in.
 */
package com.alvivik.sdk.arq.sql.connections;

import com.alvivik.sdk.connections.aps5.ws.Aps5WsPDPConnectionProperties;
import com.alvivik.sdk.connections.properties.DescriptiveKey;

public class ArqSqlConnectionProperties extends Aps5WsPDPConnectionProperties {

    public final static DescriptiveKey KEY_ARQSQL_DRIVER = new DescriptiveKey.Mandatory("driver", "The fullly qualified classname of the ArqSqlConnection implementation");

    public String getDriverClassName() {
        return getProperty(KEY_ARQSQL_DRIVER);
    }

    /**
     * Takes a Class rather than a string, so the driver value is always a real ArqSqlConnection
     * implementation's name at construction.
     */
    public ArqSqlConnectionProperties(Class<? extends ArqSqlConnection> connectionClass) {
        setProperty(KEY_ARQSQL_DRIVER, connectionClass.getName());                
    }    

}
