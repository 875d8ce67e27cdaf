/* Stand-in for the maker's XACML library (not available here): a bag whose members may be unevaluated expressions. */
package com.alvivik.xacml.reqresp.impl.constraints;

import com.alvivik.xacml.ProcessingException;
import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.constraints.MatchOrExpressionVisitor;
import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.reqresp.impl.util.NamespaceDecls;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A bag of one data type whose members are values or expressions not yet evaluated.
 */
public class PartialBagAttribute implements Expression {

    private final String dataType;

    private final List<PartialAttributeValue> values;

    /**
     * @param dataType the data type of the members
     * @param values the members; null means none
     * @throws ProcessingException when a member is null or its known data type is not the bag's
     */
    public PartialBagAttribute(String dataType, Collection<PartialAttributeValue> values)
            throws ProcessingException {
        this.dataType = dataType;
        List<PartialAttributeValue> members = new ArrayList<PartialAttributeValue>();
        if (values != null) {
            for (PartialAttributeValue value : values) {
                if (value == null) {
                    throw new ProcessingException("null member in a bag of " + dataType);
                }
                if (value.getType() != null && !value.getType().equals(dataType)) {
                    throw new ProcessingException("member of type " + value.getType() + " in a bag of " + dataType);
                }
                members.add(value);
            }
        }
        this.values = Collections.unmodifiableList(members);
    }

    public String getDataType() {
        return dataType;
    }

    /** @return the members in the given order, not modifiable */
    public List<PartialAttributeValue> getValues() {
        return values;
    }

    /** Compares the data type and the members as a multiset: order does not count. */
    @Override
    public boolean expressionIsEqual(Expression other) {
        if (!(other instanceof PartialBagAttribute)) {
            return false;
        }
        PartialBagAttribute bag = (PartialBagAttribute) other;
        if (!Objects.equals(dataType, bag.dataType) || values.size() != bag.values.size()) {
            return false;
        }
        List<PartialAttributeValue> unmatched = new ArrayList<PartialAttributeValue>(bag.values);
        for (PartialAttributeValue value : values) {
            Iterator<PartialAttributeValue> candidates = unmatched.iterator();
            boolean found = false;
            while (!found && candidates.hasNext()) {
                if (value.expressionIsEqual(candidates.next())) {
                    candidates.remove();
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** Writes a Bag element holding its members. */
    @Override
    public void encode(OutputStream ostr, String charset, Indenter indenter, String namespace, String namespacePrefix,
            NamespaceDecls namespaceDeclarations, int xacmlVersionForAttributes, Set<String> inclusiveNamespaces)
            throws UnsupportedEncodingException {
        PrintStream out = XmlOut.stream(ostr, charset);
        String tag = XmlOut.prefix(namespacePrefix) + "Bag";
        out.println(indenter.makeString() + "<" + tag + XmlOut.attribute("DataType", dataType) + ">");
        indenter.in();
        for (PartialAttributeValue value : values) {
            value.encode(ostr, charset, indenter, namespace, namespacePrefix, namespaceDeclarations,
                    xacmlVersionForAttributes, inclusiveNamespaces);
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
