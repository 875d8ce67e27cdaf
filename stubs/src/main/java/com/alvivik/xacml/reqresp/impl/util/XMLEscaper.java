/* Stand-in for the maker's XACML library (not available here): escapes text for XML. */
package com.alvivik.xacml.reqresp.impl.util;

public final class XMLEscaper {

    private XMLEscaper() {
    }

    /** @return the text with &amp;, &lt;, &gt;, &quot; and &apos; escaped; null gives an empty string */
    public static String escapeXMLChars(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '"': escaped.append("&quot;"); break;
            case '\'': escaped.append("&apos;"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
