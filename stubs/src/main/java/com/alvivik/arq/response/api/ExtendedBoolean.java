/* Stand-in for the maker's ARQ API (not available here): the outcomes of a Match or expression. */
package com.alvivik.arq.response.api;

/**
 * True, false or Indeterminate.
 */
public enum ExtendedBoolean {
    TRUE, FALSE, INDET
}
