/*
 * Checks what XacmlRequestBuilder writes in both XACML versions. The built Request is turned into
 * text with XMLUtility.requestToString and parsed back into a DOM for reading. The no-argument
 * constructor gives XACML 3. The constructor given 2 gives XACML 2, where Subject, Resource,
 * Action and Environment each appear exactly once even though only subject and action attributes
 * were added. The tests also check that a value its data type cannot parse is refused, and that a
 * request file in a TemporaryFolder is read back as an Element.
 */
package com.alvivik.sdk.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvivik.sdk.utility.XMLUtility;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class XacmlRequestBuilderTest {

    private static final String XACML3 = "urn:oasis:names:tc:xacml:3.0:core:schema:wd-17";
    private static final String XACML2 = "urn:oasis:names:tc:xacml:2.0:context:schema:os";
    private static final String SUBJECT_ID = "urn:oasis:names:tc:xacml:1.0:subject:subject-id";
    private static final String ACTION_ID = "urn:oasis:names:tc:xacml:1.0:action:action-id";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesXacml3Request() throws Exception {
        XacmlRequestBuilder builder = new XacmlRequestBuilder();
        // Expected back as CombinedDecision="true" on the Request element.
        builder.setCombined(true);
        builder.addAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", "size",
                "http://www.w3.org/2001/XMLSchema#integer", "42", "issuer-a", false);
        // The angle brackets must be escaped when written and come back unchanged as "<alice>"
        // after parsing.
        builder.addSubjectAttribute(SUBJECT_ID, "<alice>");

        Element request = XMLUtility.stringToDocument(XMLUtility.requestToString(builder.build())).getDocumentElement();

        assertEquals(XACML3, request.getNamespaceURI());
        assertEquals("true", request.getAttribute("CombinedDecision"));
        // Two Attributes elements: the resource one from addAttribute and the subject one from
        // addSubjectAttribute.
        assertEquals(2, request.getElementsByTagNameNS(XACML3, "Attributes").getLength());
        // item(0) is expected to be the size attribute, so the resource attribute added first
        // comes first in document order.
        Element size = (Element) request.getElementsByTagNameNS(XACML3, "Attribute").item(0);
        assertEquals("issuer-a", size.getAttribute("Issuer"));
        Element value = (Element) size.getElementsByTagNameNS(XACML3, "AttributeValue").item(0);
        assertEquals("http://www.w3.org/2001/XMLSchema#integer", value.getAttribute("DataType"));
        assertEquals("42", value.getTextContent());
        assertEquals("<alice>", request.getElementsByTagNameNS(XACML3, "AttributeValue").item(1).getTextContent());
    }

    @Test
    public void writesXacml2RequestWithEveryPart() throws Exception {
        XacmlRequestBuilder builder = new XacmlRequestBuilder(2);
        builder.addSubjectAttribute(SUBJECT_ID, "bob");
        builder.addActionAttribute(ACTION_ID, "read");

        Element request = XMLUtility.stringToDocument(XMLUtility.requestToString(builder.build())).getDocumentElement();

        assertEquals(XACML2, request.getNamespaceURI());
        // Environment is also expected once, though no environment attribute was added.
        for (String part : new String[] {"Subject", "Resource", "Action", "Environment"}) {
            assertEquals(part, 1, request.getElementsByTagNameNS(XACML2, part).getLength());
        }
        Element action = (Element) request.getElementsByTagNameNS(XACML2, "Action").item(0);
        assertEquals("read", action.getElementsByTagNameNS(XACML2, "AttributeValue").item(0).getTextContent());
    }

    @Test
    public void refusesValueItsTypeCannotHold() {
        try {
            // "forty-two" cannot be an integer, so addAttribute itself throws
            // XacmlObjectStateException before any build.
            new XacmlRequestBuilder().addAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:resource", "size",
                    "http://www.w3.org/2001/XMLSchema#integer", "forty-two", null, false);
            fail("not an integer");
        } catch (XacmlObjectStateException expected) {
            // the factory's ParsingException, wrapped
        }
    }

    @Test
    public void readsRequestFromFile() throws Exception {
        File file = folder.newFile("request.xml");
        FileOutputStream out = new FileOutputStream(file);
        // The file holds a XACML 3 Request with a single empty action Attributes element, written
        // as UTF-8 bytes.
        out.write(("<Request xmlns=\"" + XACML3 + "\" CombinedDecision=\"false\" ReturnPolicyIdList=\"false\">"
                + "<Attributes Category=\"urn:oasis:names:tc:xacml:3.0:attribute-category:action\"/></Request>").getBytes("UTF-8"));
        // Closing before reading makes sure all bytes are in the file when buildRequestFromFile
        // opens it.
        out.close();

        Element request = XacmlRequestBuilder.buildRequestFromFile(file.getPath());

        assertEquals("Request", request.getLocalName());
        assertTrue(request.getElementsByTagNameNS(XACML3, "Attributes").getLength() == 1);
    }
}
