package com.alvivik.sdk.context;

/**
 * 
 * @param <T>
 *            the Class type of the Request object that this builder wraps
 *
 */
public interface BuildableRequestBuilder<T> extends PDPRequestBuilder {

	/**
	 * Returns a Request object equivalent to the state of this
	 * RequestBuilder.
	 * 
	 * @return a new Request
	 * @throws XacmlObjectStateException
	 *             if the Request cannot be built from the current state
	 */
	T build() throws XacmlObjectStateException;

}
