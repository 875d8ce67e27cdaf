package com.alvivik.sdk.arq.sql.connections;

import com.alvivik.sdk.arq.connections.ArqException;
import com.alvivik.sdk.arq.sql.context.ArqSqlRequest;
import com.alvivik.sdk.arq.sql.context.ArqSqlResponse;

/**
 * Interface for the one method that must be implemented by all ARQSQL
 * connections, the {@link #evaluate(ArqSqlRequest)} method
 */
public interface ArqSqlConnection {

    /**
     * Interface for the one method needed to be implemented by all ARQSQL connections,
     * accepts an {@link ArqSqlRequest}.
     * 
     * @param sqlRequest
     *            <code>ArqSqlRequest</code> to be evaluated.
     * @return <code>ArqSqlResponse</code> the response from the ARQSQL
     *         request.
     * @throws ArqException
     */
    public ArqSqlResponse evaluate(ArqSqlRequest sqlRequest) throws ArqException;
}
