/* Stand-in for the maker's XACML library (not available here): a member of a partial bag. */
package com.alvivik.xacml.reqresp.impl.constraints;

import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.constraints.MatchOrExpressionVisitor;
import com.alvivik.xacml.reqresp.AttributeValue;
import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.reqresp.impl.util.NamespaceDecls;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Set;

/**
 * A member of a {@link PartialBagAttribute}: either a known value or an expression not yet evaluated.
 */
public class PartialAttributeValue implements Expression {

    private final Expression expression;

    /** A member that is a known value. */
    public PartialAttributeValue(AttributeValue value) {
        this.expression = value;
    }

    /** A member given by an expression; an AttributeValue passed here counts as a known value. */
    public PartialAttributeValue(Expression expression) {
        this.expression = expression;
    }

    /** @return the value or the expression */
    public Expression getExpression() {
        return expression;
    }

    /** @return true when the member is a known value */
    public boolean isAttributeValue() {
        return expression instanceof AttributeValue;
    }

    /** @return the value, or null when the member is an expression */
    public AttributeValue getAttributeValue() {
        return isAttributeValue() ? (AttributeValue) expression : null;
    }

    /** @return the data type of the member when known (a value, or a single Indeterminate one), else null */
    public String getType() {
        if (isAttributeValue()) {
            return ((AttributeValue) expression).getType();
        }
        if (expression instanceof IndeterminateExpression && !((IndeterminateExpression) expression).isBag()) {
            return ((IndeterminateExpression) expression).getDataType();
        }
        return null;
    }

    @Override
    public boolean expressionIsEqual(Expression other) {
        return other instanceof PartialAttributeValue
                && XmlOut.same(expression, ((PartialAttributeValue) other).expression);
    }

    /** Writes the value or expression itself, with no element of its own. */
    @Override
    public void encode(OutputStream ostr, String charset, Indenter indenter, String namespace, String namespacePrefix,
            NamespaceDecls namespaceDeclarations, int xacmlVersionForAttributes, Set<String> inclusiveNamespaces)
            throws UnsupportedEncodingException {
        if (expression != null) {
            expression.encode(ostr, charset, indenter, namespace, namespacePrefix, namespaceDeclarations,
                    xacmlVersionForAttributes, inclusiveNamespaces);
        }
    }

    @Override
    public void accept(MatchOrExpressionVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
