/*
 * Checked exception for connection pool errors; it declares no members.
 */
package com.alvivik.sdk.connections.pool.api;

public class ConnectionPoolException extends Exception {
  
  private static final long serialVersionUID = -1460735757302011225L;

}
