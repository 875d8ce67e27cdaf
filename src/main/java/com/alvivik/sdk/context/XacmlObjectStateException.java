/*
 * Checked exception declared by DomRequestBuilder's mutating methods and build, each of which
 * first calls throwIfInstanceIsFrozen.
 */
package com.alvivik.sdk.context;

public class XacmlObjectStateException extends Exception {

  private static final long serialVersionUID = 4335569093308656770L;

  public XacmlObjectStateException(String message) {
    super(message);
  }

  public XacmlObjectStateException(String message, Throwable cause) {
    super(message, cause);
  }

  public XacmlObjectStateException(Throwable cause) {
    super(cause);
  }

}
