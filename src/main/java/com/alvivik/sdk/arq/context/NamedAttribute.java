/*
 * Names an attribute by category, id, data type and issuer, with no value. Two instances are equal
 * when all four fields are equal, and any field may be null. Equality and hashing agree, so
 * instances work as hash map and set keys.
 */
package com.alvivik.sdk.arq.context;

import java.util.Objects;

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
        // getClass() instead of instanceof, so a subclass instance never equals a plain
        // NamedAttribute and equals stays symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NamedAttribute other = (NamedAttribute) obj;
        return Objects.equals(category, other.category) && Objects.equals(attributeId, other.attributeId)
                && Objects.equals(datatype, other.datatype) && Objects.equals(issuer, other.issuer);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal attributes share a hash.
        return Objects.hash(category, attributeId, datatype, issuer);
    }
}
