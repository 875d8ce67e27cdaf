/* Stand-in for the maker's XACML library (not available here): indentation for XML encoders. */
package com.alvivik.xacml.reqresp.impl.util;

public class Indenter {

    private final int width;

    private int depth;

    public Indenter(int width) {
        this.width = width;
    }

    /** One level deeper. */
    public void in() {
        depth++;
    }

    /** One level back. */
    public void out() {
        depth--;
    }

    /** @return the spaces for the current level */
    public String makeString() {
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < depth * width; i++) {
            spaces.append(' ');
        }
        return spaces.toString();
    }
}
