package com.alvivik.sdk.arq.raw.connections;

import com.alvivik.sdk.arq.connections.ArqException;
import com.alvivik.sdk.arq.raw.context.ArqRawRequest;
import com.alvivik.sdk.arq.raw.context.ArqRawResponse;

/**
 * <p>An {@code ArqRawConnection} evaluates an {@link ArqRawRequest} and returns
 * the resulting {@link ArqRawResponse}.</p>
 */
public interface ArqRawConnection {

	/**
	 * Implementations report evaluation failures as the checked ArqException.
	 */
	public ArqRawResponse evaluate(final ArqRawRequest arqRawRequest) throws ArqException;


}
