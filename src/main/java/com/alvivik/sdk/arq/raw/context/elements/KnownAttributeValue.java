/*
 * Holds one attribute with its value for a reverse query request: category, id, value and issuer,
 * any of which may be null. Equality and hashing cover all four fields, so the value's own equals
 * decides whether two instances with the same names match.
 */
package com.alvivik.sdk.arq.raw.context.elements;

import com.alvivik.xacml.reqresp.AttributeValue;

import java.util.Objects;

/**
 * An attribute whose value the caller knows, sent to the reverse query as part of its request.
 */
public class KnownAttributeValue {

    private final String category;

    private final String id;

    private final AttributeValue value;

    private final String issuer;

    public KnownAttributeValue(String category, String id, AttributeValue value, String issuer) {
        this.category = category;
        this.id = id;
        this.value = value;
        this.issuer = issuer;
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public AttributeValue getValue() {
        return value;
    }

    public String getIssuer() {
        return issuer;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class match keeps equality symmetric across subclasses.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        KnownAttributeValue other = (KnownAttributeValue) obj;
        // Objects.equals treats two nulls as equal, so an unset issuer on both sides matches.
        return Objects.equals(category, other.category) && Objects.equals(id, other.id)
                && Objects.equals(value, other.value) && Objects.equals(issuer, other.issuer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(category, id, value, issuer);
    }
}
