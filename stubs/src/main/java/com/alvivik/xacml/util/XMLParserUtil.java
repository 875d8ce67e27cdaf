/* Stand-in for the maker's XACML library (not available here): parsing with pooled DOM document builders. */
package com.alvivik.xacml.util;

import com.alvivik.xml.AxioDocumentBuilderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML with namespace-aware, comment-ignoring, non-validating document builders that are
 * reset and kept for reuse, at most {@value #MAX_POOLED} at a time.
 */
public final class XMLParserUtil {

    private static final int MAX_POOLED = 8;

    private static final DocumentBuilderFactory FACTORY = AxioDocumentBuilderFactory.newInstance();

    private static final Queue<DocumentBuilder> POOL = new ConcurrentLinkedQueue<DocumentBuilder>();

    /** Counts the builders in POOL, since the queue's size() walks the whole queue. */
    private static final AtomicInteger POOLED = new AtomicInteger();

    static {
        FACTORY.setIgnoringComments(true);
        FACTORY.setValidating(false);
    }

    private XMLParserUtil() {
    }

    /**
     * @param source the XML to parse
     * @return the parsed document
     * @throws SAXException when the XML is not well-formed or no builder can be made
     * @throws IOException when reading the source fails
     * @throws UnsupportedOperationException when the builder cannot be reset for reuse
     */
    public static Document parseWithDocumentBuilderPool(InputSource source) throws SAXException, IOException {
        DocumentBuilder builder = POOL.poll();
        if (builder == null) {
            builder = newBuilder();
        } else {
            POOLED.decrementAndGet();
        }
        try {
            return builder.parse(source);
        } finally {
            // A builder is only pooled after a successful reset.
            builder.reset();
            if (POOLED.incrementAndGet() <= MAX_POOLED) {
                POOL.offer(builder);
            } else {
                POOLED.decrementAndGet();
            }
        }
    }

    /** Parses the stream; see {@link #parseWithDocumentBuilderPool(InputSource)}. */
    public static Document parseWithDocumentBuilderPool(InputStream in) throws SAXException, IOException {
        return parseWithDocumentBuilderPool(new InputSource(in));
    }

    private static DocumentBuilder newBuilder() throws SAXException {
        try {
            synchronized (FACTORY) {
                return FACTORY.newDocumentBuilder();
            }
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
