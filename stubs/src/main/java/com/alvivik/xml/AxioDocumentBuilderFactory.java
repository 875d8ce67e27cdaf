/* Stand-in for the maker's XACML library (not available here): the factory of DOM document builders. */
package com.alvivik.xml;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Hands out DOM document builder factories.
 */
public final class AxioDocumentBuilderFactory {

    private AxioDocumentBuilderFactory() {
    }

    /** @return a new JDK factory, namespace aware */
    public static DocumentBuilderFactory newInstance() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }
}
