/* Stand-in for the maker's XACML library (not available here): makes typed attribute values from text. */
package com.alvivik.xacml.attr;

import com.alvivik.xacml.ParsingException;
import com.alvivik.xacml.UnknownIdentifierException;
import com.alvivik.xacml.reqresp.impl.attr.AnyURIAttribute;
import com.alvivik.xacml.reqresp.impl.attr.Base64BinaryAttribute;
import com.alvivik.xacml.reqresp.impl.attr.BooleanAttribute;
import com.alvivik.xacml.reqresp.impl.attr.DNSNameAttribute;
import com.alvivik.xacml.reqresp.impl.attr.DateAttribute;
import com.alvivik.xacml.reqresp.impl.attr.DateTimeAttribute;
import com.alvivik.xacml.reqresp.impl.attr.DayTimeDurationAttribute;
import com.alvivik.xacml.reqresp.impl.attr.DoubleAttribute;
import com.alvivik.xacml.reqresp.impl.attr.HexBinaryAttribute;
import com.alvivik.xacml.reqresp.impl.attr.IPv4AddressAttribute;
import com.alvivik.xacml.reqresp.impl.attr.IPv6AddressAttribute;
import com.alvivik.xacml.reqresp.impl.attr.IntegerAttribute;
import com.alvivik.xacml.reqresp.impl.attr.OldDayTimeDurationAttribute;
import com.alvivik.xacml.reqresp.impl.attr.OldYearMonthDurationAttribute;
import com.alvivik.xacml.reqresp.impl.attr.RFC822NameAttribute;
import com.alvivik.xacml.reqresp.impl.attr.StringAttribute;
import com.alvivik.xacml.reqresp.impl.attr.TimeAttribute;
import com.alvivik.xacml.reqresp.impl.attr.X500NameAttribute;
import com.alvivik.xacml.reqresp.impl.attr.XPathAttribute;
import com.alvivik.xacml.reqresp.impl.attr.YearMonthDurationAttribute;

import java.net.URISyntaxException;
import java.text.ParseException;

/**
 * Makes the typed attribute value for a XACML data type URI and its text.
 */
public final class AttributeFactory {

    private static final AttributeFactory INSTANCE = new AttributeFactory();

    private AttributeFactory() {
    }

    /** @return the shared factory; it holds no state */
    public static AttributeFactory getInstance() {
        return INSTANCE;
    }

    /**
     * An ipAddress value starting with "[" is read as IPv6, any other as IPv4.
     *
     * @param type the data type URI
     * @param text the value text
     * @return the typed value
     * @throws UnknownIdentifierException when the data type is not known
     * @throws ParsingException when the data type cannot hold the text, or it is null
     */
    public AttributeValue createValue(String type, String text) throws UnknownIdentifierException, ParsingException {
        try {
            AttributeValue value = create(type, text);
            if (value == null) {
                throw new UnknownIdentifierException("Unknown attribute data type: " + type);
            }
            return value;
        } catch (IllegalArgumentException | URISyntaxException | ParseException e) {
            throw new ParsingException("Invalid value for data type " + type + ": " + text, e);
        }
    }

    private static AttributeValue create(String type, String text)
            throws URISyntaxException, ParseException {
        if (type == null) {
            return null;
        }
        switch (type) {
        case StringAttribute.TYPE: return new StringAttribute(text);
        case BooleanAttribute.TYPE: return BooleanAttribute.getInstance(text);
        case IntegerAttribute.TYPE: return IntegerAttribute.getInstance(text);
        case DoubleAttribute.TYPE: return DoubleAttribute.getInstance(text);
        case DateAttribute.TYPE: return DateAttribute.getInstance(text);
        case DateTimeAttribute.TYPE: return DateTimeAttribute.getInstance(text);
        case TimeAttribute.TYPE: return TimeAttribute.getInstance(text);
        case DayTimeDurationAttribute.TYPE: return DayTimeDurationAttribute.getInstance(text);
        case YearMonthDurationAttribute.TYPE: return YearMonthDurationAttribute.getInstance(text);
        case OldDayTimeDurationAttribute.TYPE: return OldDayTimeDurationAttribute.getInstance(text);
        case OldYearMonthDurationAttribute.TYPE: return OldYearMonthDurationAttribute.getInstance(text);
        case AnyURIAttribute.TYPE: return new AnyURIAttribute(text);
        case Base64BinaryAttribute.TYPE: return Base64BinaryAttribute.getInstance(text);
        case HexBinaryAttribute.TYPE: return HexBinaryAttribute.getInstance(text);
        case RFC822NameAttribute.TYPE: return new RFC822NameAttribute(text);
        case X500NameAttribute.TYPE: return X500NameAttribute.getInstance(text);
        case DNSNameAttribute.TYPE: return DNSNameAttribute.getInstance(text);
        case XPathAttribute.TYPE: return XPathAttribute.getInstance(text);
        case IPv4AddressAttribute.TYPE:
            return text != null && text.trim().startsWith("[") ? IPv6AddressAttribute.getInstance(text)
                    : IPv4AddressAttribute.getInstance(text);
        default: return null;
        }
    }
}
