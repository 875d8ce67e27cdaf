/*
 * Carries a generated SQL query string, set in the constructor and afterwards only read through
 * its getter.
 */
package com.alvivik.sdk.arq.sql.context;

public class ArqSqlResponse {

    private String sqlQuery;

    /**
     * @return the sqlQuery
     */
    public String getSqlQuery() {
        return this.sqlQuery;
    }

    /**
     * @param sqlQuery
     */
    public ArqSqlResponse(String sqlQuery) {
        this.sqlQuery = sqlQuery;
    }

}
