package com.alvivik.sdk.arq.context;

import java.util.Arrays;

/**
 * An attribute named by its category, id, data type and issuer, without a value.
 */
public class NamedAttribute {

    private final String category;

    private final String attributeId;

    private final String datatype;

    private final String issuer;

    public NamedAttribute(String category, String attributeId, String datatype, String issuer) {
        this.category = category;
        this.attributeId = attributeId;
        this.datatype = datatype;
        this.issuer = issuer;
    }

    public String getCategory() {
        return category;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public String getDatatype() {
        return datatype;
    }

    public String getIssuer() {
        return issuer;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NamedAttribute other = (NamedAttribute) obj;
        return same(category, other.category) && same(attributeId, other.attributeId)
                && same(datatype, other.datatype) && same(issuer, other.issuer);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {category, attributeId, datatype, issuer});
    }

    /** Null-safe equality, shared with KnownAttributeValue. */
    public static boolean same(Object one, Object other) {
        return one == null ? other == null : one.equals(other);
    }
}
