/* Stand-in for the maker's XACML library (not available here): the namespace declarations an encoder has written. */
package com.alvivik.xacml.reqresp.impl.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class NamespaceDecls {

    private final Map<String, String> prefixToNamespace = new LinkedHashMap<String, String>();

    public void add(String prefix, String namespace) {
        prefixToNamespace.put(prefix, namespace);
    }

    /** @return true when the prefix is already declared with that namespace */
    public boolean isDeclared(String prefix, String namespace) {
        return namespace != null && namespace.equals(prefixToNamespace.get(prefix));
    }
}
