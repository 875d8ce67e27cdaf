/*
 * Unchecked exception for builder failures that cannot surface as a checked exception;
 * DomRequestBuilder uses it to wrap the parser configuration error raised while creating its
 * document.
 */
package com.alvivik.sdk.context;

public class PDPRequestBuilderRuntimeException extends RuntimeException {

  private static final long serialVersionUID = -7915146354051651385L;

  /**
   * Creates an exception without message or cause
   */
  public PDPRequestBuilderRuntimeException() {
  }

  public PDPRequestBuilderRuntimeException(String message) {
    super(message);
  }

  public PDPRequestBuilderRuntimeException(Throwable cause) {
    super(cause);
  }

  public PDPRequestBuilderRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

}
