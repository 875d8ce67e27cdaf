/*
 * Represents a Function reference expression that carries only a function id, taken from a schema
 * Function element. It compares by exact class and id, writes itself out as a self-closing
 * Function XML element, and accepts a MatchOrExpression visitor.
 */
package com.alvivik.sdk.arq.raw.context.elements;

import com.alvivik.schema.arq.xacml3._1.FunctionType;
import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.constraints.FunctionElement;
import com.alvivik.xacml.constraints.MatchOrExpressionVisitor;
import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.reqresp.impl.util.NamespaceDecls;
import com.alvivik.xacml.reqresp.impl.util.XMLEscaper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Set;

public class FunctionElementImpl implements FunctionElement {

	private String functionId;

	/**
	 * A null FunctionType leaves functionId null rather than failing.
	 */
	public FunctionElementImpl(FunctionType functionType) {
		if (functionType != null) {
			functionId = functionType.getFunctionId();
		}
	}

	@Override
	public boolean expressionIsEqual(Expression obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the classes must match exactly, a different FunctionElement implementation with
		// the same id is not equal. The id comparison below treats two null ids as equal.
		if (this.getClass() != obj.getClass())
			return false;
		FunctionElement other = (FunctionElement) obj;
		if (functionId == null) {
			if (other.getFunctionId() != null)
				return false;
		} else if (!functionId.equals(other.getFunctionId())) {
			return false;
		}
		return true;
	}

	@Override
	public void encode(OutputStream ostr, String charset, Indenter indenter, String namespace,
			String namespacePrefix, NamespaceDecls namespaceDeclarations, int xacmlVersionForAttributes,
			Set<String> inclusiveNamespaces) throws UnsupportedEncodingException {
		PrintStream printStream;
		// Without a charset, the PrintStream uses the platform default encoding. An unsupported
		// charset name makes the constructor throw UnsupportedEncodingException, which this method
		// passes on.
		if (charset == null) {
			printStream = new PrintStream(ostr);
		} else {
			printStream = new PrintStream(ostr, false, charset);
		}
		String nsp = "";
		// A prefix of "xacml" produces <xacml:Function FunctionId="..."/>, while a null or empty
		// prefix leaves the element unqualified.
		if ((namespacePrefix != null) && (!namespacePrefix.equals(""))
				&& (namespacePrefix.length() > 0)) {
			nsp = namespacePrefix + ":";
		}
		printStream.println(indenter.makeString() + "<" + nsp + "Function FunctionId=\""
				+ XMLEscaper.escapeXMLChars(this.functionId) + "\"" + "/>");
	}

	@Override
	public void accept(MatchOrExpressionVisitor visitor) {
		if (visitor != null) {
			visitor.visit(this);
		}
	}

	@Override
	public String getFunctionId() {
		return this.functionId;
	}

}
