package com.alvivik.sdk.context;

/**
 * Checked exception declared by the request builder operations, including build and the adders.
 */
public class XacmlObjectStateException extends Exception {

  private static final long serialVersionUID = 4335569093308656770L;

  public XacmlObjectStateException(String paramString) {
    super(paramString);
  }

  public XacmlObjectStateException(String paramString, Throwable cause) {
    super(paramString, cause);
  }

  public XacmlObjectStateException(Throwable paramThrowable) {
    super(paramThrowable);
  }

}
