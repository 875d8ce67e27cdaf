/*
 * Feeds SOAPUtility.extractSOAPResponse SOAP 1.1 envelopes given as strings, each with version
 * argument 3. It checks that the XACML 3 Response nested inside the body's wrapper element is
 * read. It also checks that a body without any Response gives ParsingException.
 */
package com.alvivik.sdk.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvivik.xacml.ParsingException;
import com.alvivik.xacml.reqresp.Result;

import org.junit.Test;

public class SOAPUtilityTest {

    /**
     * String.format puts the body content where %s stands, between S:Body tags.
     */
    private static final String ENVELOPE = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>%s</S:Body></S:Envelope>";

    @Test
    public void readsDecisionOfReply() throws Exception {
        // The Response sits one level down, inside an AccessQuery3Response element in its own
        // namespace, not directly in the body.
        String reply = String.format(ENVELOPE, "<AccessQuery3Response xmlns=\"http://alvivik.com/delegent/pdpsimple/v5/AccessQuery3\">"
                + "<Response xmlns=\"urn:oasis:names:tc:xacml:3.0:core:schema:wd-17\"><Result><Decision>Permit</Decision>"
                + "<Status><StatusCode Value=\"urn:oasis:names:tc:xacml:1.0:status:ok\"/></Status></Result></Response>"
                + "</AccessQuery3Response>");

        Result result = SOAPUtility.extractSOAPResponse(reply, 3).getResults().get(0);

        assertEquals(Result.PERMIT, result.getDecision());
        // getCode() returns a list; its first entry is the StatusCode Value attribute.
        assertEquals("urn:oasis:names:tc:xacml:1.0:status:ok", result.getStatus().getCode().get(0));
    }

    @Test
    public void refusesReplyWithoutResponse() throws Exception {
        try {
            // The body holds only an empty Fault element, so no Response can be found.
            SOAPUtility.extractSOAPResponse(String.format(ENVELOPE, "<Fault/>"), 3);
            fail("no Response");
        } catch (ParsingException expected) {
            // ResponseCtx refuses a missing Response
        }
    }
}
