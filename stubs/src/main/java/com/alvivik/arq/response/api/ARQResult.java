/* Stand-in for the maker's ARQ API (not available here): the result of a reverse query. */
package com.alvivik.arq.response.api;

import com.alvivik.arq.api.exception.ARQException;
import com.alvivik.xacml.ProcessingException;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * The answer of an ARQ service: sets of constraints under which a request gets the asked decision.
 */
public interface ARQResult {

    void accept(ARQResultVisitor visitor) throws ARQException;

    /** Writes the result as XML. */
    void encode(OutputStream output) throws UnsupportedEncodingException, ProcessingException;

    /** @return the namespace of the encoded result */
    String getNamespace();
}
