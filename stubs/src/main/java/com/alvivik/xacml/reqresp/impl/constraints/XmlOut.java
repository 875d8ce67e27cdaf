/* Stand-in for the maker's XACML library (not available here): shared encoding and comparison helpers of the constraint elements. */
package com.alvivik.xacml.reqresp.impl.constraints;

import com.alvivik.xacml.constraints.Expression;
import com.alvivik.xacml.reqresp.impl.util.XMLEscaper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * Helpers for the encoders and comparisons of this package.
 */
final class XmlOut {

    private XmlOut() {
    }

    /** @return a stream writing straight to ostr in the charset, or in the platform default when null */
    static PrintStream stream(OutputStream ostr, String charset) throws UnsupportedEncodingException {
        return charset == null ? new PrintStream(ostr) : new PrintStream(ostr, false, charset);
    }

    /** @return "prefix:", or "" for a null or empty prefix */
    static String prefix(String namespacePrefix) {
        return namespacePrefix == null || namespacePrefix.isEmpty() ? "" : namespacePrefix + ":";
    }

    /** @return ' name="value"' escaped, or "" when the value is null */
    static String attribute(String name, Object value) {
        return value == null ? "" : " " + name + "=\"" + XMLEscaper.escapeXMLChars(value.toString()) + "\"";
    }

    /** @return true when both are null or a is structurally equal to b */
    static boolean same(Expression a, Expression b) {
        return a == null || b == null ? a == b : a.expressionIsEqual(b);
    }
}
