package com.alvivik.sdk.arq.sql.connections.aps5.ws;

import com.alvivik.sdk.arq.sql.connections.ArqSqlConnectionProperties;

/**
 * Connection properties for connecting to a remote Arq instance using JAXWS
 *
 */
public class Aps5WsArqSqlConnectionProperties extends ArqSqlConnectionProperties {

    /**
     * These are the defaults for the QName parts used to locate the service. Setting the keys
     * again after construction overrides them.
     */
    public Aps5WsArqSqlConnectionProperties() {
        super(Aps5WsArqSqlConnection.class);
        setProperty(KEY_APS5_WEBSERVICE_NAMESPACE, "http://alvivik.com/arq/sql/service/v1");
        setProperty(KEY_APS5_WEBSERVICE_LOCALNAME, "ArqSqlService");
    }
}
