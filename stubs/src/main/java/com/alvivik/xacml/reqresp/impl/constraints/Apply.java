/* Stand-in for the maker's XACML library (not available here): an Apply expression of a constraint. */
package com.alvivik.xacml.reqresp.impl.constraints;

import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.constraints.MatchOrExpressionVisitor;
import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.reqresp.impl.util.NamespaceDecls;
import com.alvivik.xacml.reqresp.impl.util.XMLEscaper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A function applied to argument expressions, kept in order.
 */
public class Apply implements Expression {

    private final String functionId;

    private final List<Expression> arguments;

    private final int xacmlVersion;

    private final String description;

    /**
     * @param functionId the function URI
     * @param arguments the arguments in order; null means none
     * @param xacmlVersion the XACML major version, 3 for XACML 3.0
     * @param description the description, or null
     */
    public Apply(String functionId, List<? extends Expression> arguments, int xacmlVersion, String description) {
        this.functionId = functionId;
        this.arguments = arguments == null ? Collections.<Expression>emptyList()
                : Collections.unmodifiableList(new ArrayList<Expression>(arguments));
        this.xacmlVersion = xacmlVersion;
        this.description = description;
    }

    public String getFunctionId() {
        return functionId;
    }

    /** @return the arguments in order, never null, not modifiable */
    public List<Expression> getArguments() {
        return arguments;
    }

    public int getXacmlVersion() {
        return xacmlVersion;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean expressionIsEqual(Expression other) {
        if (!(other instanceof Apply)) {
            return false;
        }
        Apply apply = (Apply) other;
        if (!Objects.equals(functionId, apply.functionId) || xacmlVersion != apply.xacmlVersion
                || !Objects.equals(description, apply.description) || arguments.size() != apply.arguments.size()) {
            return false;
        }
        for (int i = 0; i < arguments.size(); i++) {
            if (!XmlOut.same(arguments.get(i), apply.arguments.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Writes an Apply element with its Description, if any, and its arguments. */
    @Override
    public void encode(OutputStream ostr, String charset, Indenter indenter, String namespace, String namespacePrefix,
            NamespaceDecls namespaceDeclarations, int xacmlVersionForAttributes, Set<String> inclusiveNamespaces)
            throws UnsupportedEncodingException {
        PrintStream out = XmlOut.stream(ostr, charset);
        String nsp = XmlOut.prefix(namespacePrefix);
        out.println(indenter.makeString() + "<" + nsp + "Apply" + XmlOut.attribute("FunctionId", functionId) + ">");
        indenter.in();
        if (description != null) {
            out.println(indenter.makeString() + "<" + nsp + "Description>" + XMLEscaper.escapeXMLChars(description)
                    + "</" + nsp + "Description>");
        }
        for (Expression argument : arguments) {
            if (argument != null) {
                argument.encode(ostr, charset, indenter, namespace, namespacePrefix, namespaceDeclarations,
                        xacmlVersionForAttributes, inclusiveNamespaces);
            }
        }
        indenter.out();
        out.println(indenter.makeString() + "</" + nsp + "Apply>");
    }

    @Override
    public void accept(MatchOrExpressionVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
