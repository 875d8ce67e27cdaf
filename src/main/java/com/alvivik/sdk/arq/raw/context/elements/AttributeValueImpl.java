/*
 * Maps a schema AttributeValue onto the typed attribute class that matches its data-type URI,
 * building it from the element's text content. unmarshal compares the data type against a fixed
 * list of XML Schema and XACML type identifiers and calls the matching constructor or getInstance
 * factory. ApplyImpl, BagTypeImpl and MatchImpl all use it to produce attribute values. A null
 * argument returns null, and an unrecognised or null data type throws a RuntimeException that
 * names the type and the value.
 */
package com.alvivik.sdk.arq.raw.context.elements;

import com.alvivik.schema.arq.xacml3._1.AttributeValueType;
import com.alvivik.xacml.reqresp.AttributeValue;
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

public class AttributeValueImpl {

	public static AttributeValue unmarshal(AttributeValueType attributeValue) {
		AttributeValue attributeValueRet = null;
		if (attributeValue!=null){
			String dataType = attributeValue.getDataType();
			String value = null;
			// Only the first content item is read, and it is cast to String. Null content leaves
			// value null, which is passed to the factory unchanged; empty content is the empty string.
			if (attributeValue.getContent()!=null){
				// A first content item that is not a String makes this cast throw
				// ClassCastException.
				value = attributeValue.getContent().isEmpty() ? "" : (String) attributeValue.getContent().get(0);
			}
			if ("http://www.w3.org/2001/XMLSchema#anyURI".equals(dataType)){
				// Checked exceptions from the factories are rethrown wrapped in RuntimeException
				// with the cause kept: URISyntaxException here and ParseException in the date and
				// time branches. As a result unmarshal declares none, and MatchImpl can call it
				// directly inside its super(...) argument list.
				try {
					attributeValueRet = new AnyURIAttribute(value);
				} catch (URISyntaxException e) {
					throw new RuntimeException(e);
				}
			} else if ("http://www.w3.org/2001/XMLSchema#base64Binary".equals(dataType)){
				attributeValueRet = Base64BinaryAttribute.getInstance(value);
			} else if ("http://www.w3.org/2001/XMLSchema#boolean".equals(dataType)){
				attributeValueRet = BooleanAttribute.getInstance(value);
			} else if ("http://www.w3.org/2001/XMLSchema#date".equals(dataType)){
				try {
					attributeValueRet = DateAttribute.getInstance(value);
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}
			} else if ("http://www.w3.org/2001/XMLSchema#dateTime".equals(dataType)){
				// NumberFormatException and IllegalArgumentException are already unchecked.
				// Catching them here wraps them in a RuntimeException, so callers see the same
				// outer exception type as they do for a ParseException.
				try {
					attributeValueRet = DateTimeAttribute.getInstance(value);
				} catch (NumberFormatException e) {
					throw new RuntimeException(e);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}
			} else if ("http://www.w3.org/2001/XMLSchema#dayTimeDuration".equals(dataType)){
				attributeValueRet = DayTimeDurationAttribute.getInstance(value);
			} else if ("urn:oasis:names:tc:xacml:2.0:data-type:dnsName".equals(dataType)){
				attributeValueRet = DNSNameAttribute.getInstance(value);
			} else if ("http://www.w3.org/2001/XMLSchema#double".equals(dataType)){
				attributeValueRet = DoubleAttribute.getInstance(value);
			} else if ("http://www.w3.org/2001/XMLSchema#hexBinary".equals(dataType)){
				attributeValueRet = HexBinaryAttribute.getInstance(value);
			} else if ("http://www.w3.org/2001/XMLSchema#integer".equals(dataType)){
				attributeValueRet = IntegerAttribute.getInstance(value);
			} else if ("urn:oasis:names:tc:xacml:2.0:data-type:ipAddress".equals(dataType) && (value == null || !value.trim().startsWith("["))){
				attributeValueRet = IPv4AddressAttribute.getInstance(value);
			} else if ("urn:oasis:names:tc:xacml:2.0:data-type:ipAddress".equals(dataType)){
				// Reached only for ipAddress values whose trimmed text starts with '['.
				attributeValueRet = IPv6AddressAttribute.getInstance(value);
			} else if ("http://www.w3.org/TR/2002/WD-xquery-operators-20020816#dayTimeDuration".equals(dataType)){
				attributeValueRet = OldDayTimeDurationAttribute.getInstance(value);
			} else if ("http://www.w3.org/TR/2002/WD-xquery-operators-20020816#yearMonthDuration".equals(dataType)){
				attributeValueRet = OldYearMonthDurationAttribute.getInstance(value);
			} else if ("urn:oasis:names:tc:xacml:1.0:data-type:rfc822Name".equals(dataType)){
				attributeValueRet = new RFC822NameAttribute(value);
			} else if ("http://www.w3.org/2001/XMLSchema#string".equals(dataType)){
				attributeValueRet = new StringAttribute(value);
			} else if ("http://www.w3.org/2001/XMLSchema#time".equals(dataType)){
				try {
					attributeValueRet = TimeAttribute.getInstance(value);
				} catch (NumberFormatException e) {
					throw new RuntimeException(e);
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}
			} else if ("urn:oasis:names:tc:xacml:1.0:data-type:x500Name".equals(dataType)){
				attributeValueRet = X500NameAttribute.getInstance(value);
			} else if ("urn:oasis:names:tc:xacml:3.0:data-type:xpathExpression".equals(dataType)){
				attributeValueRet = XPathAttribute.getInstance(value);
			} else if ("http://www.w3.org/2001/XMLSchema#yearMonthDuration".equals(dataType)){
				attributeValueRet = YearMonthDurationAttribute.getInstance(value);

			} else {
				// Reached for any data type not listed above, including a null one, because equals
				// on a literal returns false for null.
				throw new RuntimeException("Invalid Attribute in ArqResponse : "
						+attributeValue.getClass()
						+" : ["
						+dataType
						+" : "
						+value+"]");
			}
		}
		return attributeValueRet;
	}

}
