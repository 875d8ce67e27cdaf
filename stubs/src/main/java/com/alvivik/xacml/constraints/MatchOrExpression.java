/* Stand-in for the maker's XACML library (not available here): a Match or an Expression of a constraint. */
package com.alvivik.xacml.constraints;

import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.reqresp.impl.util.NamespaceDecls;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Set;

public interface MatchOrExpression {

    /** Writes this element as XACML 3.0 XML, one element per line, indented by the indenter. */
    void encode(OutputStream ostr, String charset, Indenter indenter, String namespace, String namespacePrefix,
            NamespaceDecls namespaceDeclarations, int xacmlVersionForAttributes, Set<String> inclusiveNamespaces)
            throws UnsupportedEncodingException;

    void accept(MatchOrExpressionVisitor visitor);
}
