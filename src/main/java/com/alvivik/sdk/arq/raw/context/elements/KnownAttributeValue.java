package com.alvivik.sdk.arq.raw.context.elements;

import com.alvivik.sdk.arq.context.NamedAttribute;
import com.alvivik.xacml.reqresp.AttributeValue;

import java.util.Arrays;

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
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        KnownAttributeValue other = (KnownAttributeValue) obj;
        return NamedAttribute.same(category, other.category) && NamedAttribute.same(id, other.id)
                && NamedAttribute.same(value, other.value) && NamedAttribute.same(issuer, other.issuer);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {category, id, value, issuer});
    }
}
