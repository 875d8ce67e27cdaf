/*
 * Builds one XACML 3 request with DomRequestBuilder that uses request defaults, subject and
 * resource attributes, XML resource content, bundle ids and a multiple-decision reference. The
 * built element is written to text and parsed back before checking, as it would be sent. A second
 * build() on the same builder must throw XacmlObjectStateException.
 */
package com.alvivik.sdk.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvivik.sdk.utility.XMLUtility;

import org.junit.Test;
import org.w3c.dom.Element;

public class DomRequestBuilderTest {

    private static final String XACML3 = "urn:oasis:names:tc:xacml:3.0:core:schema:wd-17";

    @Test
    public void buildsAttributesContentReferencesAndDefaultsOnce() throws Exception {
        DomRequestBuilder builder = new DomRequestBuilder();
        // The string set here is expected back as the text of the XPathVersion element.
        builder.setRequestDefaults("http://www.w3.org/TR/1999/REC-xpath-19991116");
        builder.addSubjectAttribute("urn:oasis:names:tc:xacml:1.0:subject:subject-id", "alice");
        builder.bundleSubject("subject1");
        builder.addResourceAttribute("urn:oasis:names:tc:xacml:1.0:resource:resource-id", "report");
        // The content is given as XML text. After the round trip its title reads "Q4 & more", so
        // the builder parses the escaped ampersand as markup instead of keeping it as literal
        // text.
        builder.addResourceContent("<doc><title>Q4 &amp; more</title></doc>");
        builder.bundleResource("resource1");
        builder.addMDPRequest("subject1", "resource1");

        Element request = builder.build();
        // Round trip through text, as the request travels.
        Element parsed = XMLUtility.stringToDocument(XMLUtility.elementToString(request)).getDocumentElement();

        assertEquals(XACML3, parsed.getNamespaceURI());
        assertEquals("http://www.w3.org/TR/1999/REC-xpath-19991116",
                parsed.getElementsByTagNameNS(XACML3, "XPathVersion").item(0).getTextContent());
        // Two Attributes elements, one per bundled category: the subject bundle and the resource
        // bundle.
        assertEquals(2, parsed.getElementsByTagNameNS(XACML3, "Attributes").getLength());
        Element resource = (Element) parsed.getElementsByTagNameNS(XACML3, "Attributes").item(1);
        assertEquals("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", resource.getAttribute("Category"));
        // The bundle id becomes an xml:id attribute in the XML namespace, which
        // AttributesReference elements can point to.
        assertEquals("resource1", resource.getAttributeNS("http://www.w3.org/XML/1998/namespace", "id"));
        assertEquals("Q4 & more", resource.getElementsByTagName("title").item(0).getTextContent());
        assertEquals("report", resource.getElementsByTagNameNS(XACML3, "AttributeValue").item(0).getTextContent());
        // The single addMDPRequest pairing "subject1" with "resource1" yields two
        // AttributesReference elements, one per referenced bundle.
        assertEquals(2, parsed.getElementsByTagNameNS(XACML3, "AttributesReference").getLength());

        try {
            builder.build();
            fail("a built request is built once");
        } catch (XacmlObjectStateException expected) {
            // frozen
        }
    }
}
