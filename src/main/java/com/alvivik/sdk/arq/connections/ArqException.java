package com.alvivik.sdk.arq.connections;

/**
 * A checked exception reported by Arq connections.
 */
public class ArqException extends Exception {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4335569093308656770L;
	
	
	/**
	 * Constructs the exception for a specific message.
	 * @param message
	 */
	public ArqException(final String message) {
		super(message);
	}

	/**
	 * Constructs the exception for a specific message and cause.
	 * @param message
	 * @param cause
	 */
	public ArqException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs the exception from a cause.
	 * @param cause
	 */
	public ArqException(final Throwable cause) {
		super(cause);
	}

	
}
