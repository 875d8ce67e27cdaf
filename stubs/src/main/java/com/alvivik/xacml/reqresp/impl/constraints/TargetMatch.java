/* Stand-in for the maker's XACML library (not available here): a Match of a target. */
package com.alvivik.xacml.reqresp.impl.constraints;

import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.constraints.MatchOrExpression;
import com.alvivik.xacml.constraints.MatchOrExpressionVisitor;
import com.alvivik.xacml.reqresp.AttributeValue;
import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.reqresp.impl.util.NamespaceDecls;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Objects;
import java.util.Set;

/**
 * A Match: a match function applied to a literal value and each value of a designator or selector.
 */
public class TargetMatch implements MatchOrExpression {

    private final String matchId;

    private final Expression attributeExpression;

    private final AttributeValue attributeValue;

    private final int xacmlVersion;

    private final String matchType;

    /**
     * @param matchId the match function URI
     * @param attributeExpression the AttributeDesignator or AttributeSelector
     * @param attributeValue the literal value
     * @param xacmlVersion the XACML major version, 3 for XACML 3.0
     * @param matchType the element name before "Match": "" (or null) for XACML 3.0, or a XACML 2.0 target
     *            section such as "Subject"
     */
    public TargetMatch(String matchId, Expression attributeExpression, AttributeValue attributeValue,
            int xacmlVersion, String matchType) {
        this.matchId = matchId;
        this.attributeExpression = attributeExpression;
        this.attributeValue = attributeValue;
        this.xacmlVersion = xacmlVersion;
        this.matchType = matchType == null ? "" : matchType;
    }

    public String getMatchId() {
        return matchId;
    }

    /** @return the AttributeDesignator or AttributeSelector */
    public Expression getAttributeExpression() {
        return attributeExpression;
    }

    public AttributeValue getAttributeValue() {
        return attributeValue;
    }

    public int getXacmlVersion() {
        return xacmlVersion;
    }

    /** @return the element name before "Match", "" for XACML 3.0 */
    public String getMatchType() {
        return matchType;
    }

    /** @return true when other is a TargetMatch with equal fields and structurally equal children */
    public boolean matchIsEqual(MatchOrExpression other) {
        if (!(other instanceof TargetMatch)) {
            return false;
        }
        TargetMatch match = (TargetMatch) other;
        return Objects.equals(matchId, match.matchId) && xacmlVersion == match.xacmlVersion
                && matchType.equals(match.matchType) && XmlOut.same(attributeValue, match.attributeValue)
                && XmlOut.same(attributeExpression, match.attributeExpression);
    }

    /** Writes a Match element holding the AttributeValue, then the designator or selector. */
    @Override
    public void encode(OutputStream ostr, String charset, Indenter indenter, String namespace, String namespacePrefix,
            NamespaceDecls namespaceDeclarations, int xacmlVersionForAttributes, Set<String> inclusiveNamespaces)
            throws UnsupportedEncodingException {
        PrintStream out = XmlOut.stream(ostr, charset);
        String tag = XmlOut.prefix(namespacePrefix) + matchType + "Match";
        out.println(indenter.makeString() + "<" + tag + XmlOut.attribute("MatchId", matchId) + ">");
        indenter.in();
        for (Expression child : new Expression[] {attributeValue, attributeExpression}) {
            if (child != null) {
                child.encode(ostr, charset, indenter, namespace, namespacePrefix, namespaceDeclarations,
                        xacmlVersionForAttributes, inclusiveNamespaces);
            }
        }
        indenter.out();
        out.println(indenter.makeString() + "</" + tag + ">");
    }

    @Override
    public void accept(MatchOrExpressionVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
