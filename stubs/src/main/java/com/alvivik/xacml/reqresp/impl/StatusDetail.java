/* Stand-in for the maker's XACML library (not available here): the StatusDetail of a XACML status. */
package com.alvivik.xacml.reqresp.impl;

import java.util.Set;

import org.w3c.dom.Node;

public class StatusDetail {

    private final Node detail;

    private final Set<String> inclusiveNamespaces;

    private StatusDetail(Node detail, Set<String> inclusiveNamespaces) {
        this.detail = detail;
        this.inclusiveNamespaces = inclusiveNamespaces;
    }

    /** @return a detail holding the node */
    public static StatusDetail getInstance(Node detail, Set<String> inclusiveNamespaces) {
        return new StatusDetail(detail, inclusiveNamespaces);
    }

    public Node getDetail() {
        return detail;
    }

    public Set<String> getInclusiveNamespaces() {
        return inclusiveNamespaces;
    }
}
