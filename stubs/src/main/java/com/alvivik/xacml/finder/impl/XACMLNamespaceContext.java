/* Stand-in for the maker's XACML library (not available here): the namespace bindings of an XPath expression. */
package com.alvivik.xacml.finder.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

public class XACMLNamespaceContext implements NamespaceContext {

    private final Map<String, String> prefixToNamespace;

    private XACMLNamespaceContext(Map<String, String> prefixToNamespace) {
        this.prefixToNamespace = prefixToNamespace;
    }

    /** @return a context that binds no prefix */
    public static XACMLNamespaceContext getEmptyInstance() {
        return new XACMLNamespaceContext(new HashMap<String, String>());
    }

    @Override
    public String getNamespaceURI(String prefix) {
        String namespace = prefixToNamespace.get(prefix);
        // A null prefix, and also xml or xmlns, gives the empty URI in this stub, whereas the
        // NamespaceContext contract throws IllegalArgumentException for null and binds xml and
        // xmlns.
        return namespace == null ? XMLConstants.NULL_NS_URI : namespace;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        for (Map.Entry<String, String> binding : prefixToNamespace.entrySet()) {
            if (binding.getValue().equals(namespaceURI)) {
                return binding.getKey();
            }
        }
        return null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        String prefix = getPrefix(namespaceURI);
        return prefix == null ? Collections.<String>emptyIterator() : Collections.singletonList(prefix).iterator();
    }
}
