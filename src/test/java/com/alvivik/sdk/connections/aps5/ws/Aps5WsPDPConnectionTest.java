/*
 * Starts a StubPdp5Service endpoint that requires a user name and password, then builds one
 * connection from a properties text through BuildablePDPConnectionFactory. Every test shares that
 * connection. Because the properties name Aps5WsPDPConnection as the driver, the factory returns
 * that class; the cast to ConfigurablePDPConnection lets the tests ask it for its own request
 * builder. The tests evaluate DOM elements, XACML Request objects and unbuilt builders, with and
 * without a trace or transaction id. They also check a two-result multiple-decision request and
 * expect a childless Request element to be refused. The endpoint is stopped once, after all tests
 * have run.
 */
package com.alvivik.sdk.connections.aps5.ws;

import static org.junit.Assert.assertEquals;

import com.alvivik.sdk.TestServers;
import com.alvivik.sdk.connections.BuildablePDPConnectionFactory;
import com.alvivik.sdk.connections.ConfigurablePDPConnection;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.context.DomRequestBuilder;
import com.alvivik.sdk.context.SDKResponse;
import com.alvivik.sdk.context.SDKResponseWithTrace;
import com.alvivik.sdk.context.XacmlObjectStateException;
import com.alvivik.sdk.context.XacmlRequestBuilder;
import com.alvivik.stubs.StubPdp;
import com.alvivik.stubs.StubPdp5Service;
import com.alvivik.stubs.StubRules;
import com.alvivik.xacml.reqresp.Result;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Aps5WsPDPConnection made by BuildablePDPConnectionFactory from a properties stream, evaluating
 * against the stand-in APS 5 PDP.
 */
public class Aps5WsPDPConnectionTest {

    private static final String SUBJECT_ID = "urn:oasis:names:tc:xacml:1.0:subject:subject-id";
    private static final String RESOURCE_ID = "urn:oasis:names:tc:xacml:1.0:resource:resource-id";
    private static final String ACTION_ID = "urn:oasis:names:tc:xacml:1.0:action:action-id";

    /**
     * Both fields are set once in startPdp and shared by every test, so no test may close or
     * reconfigure the connection.
     */
    private static Endpoint endpoint;
    private static ConfigurablePDPConnection<?> connection;

    @BeforeClass
    public static void startPdp() throws IOException, PDPConnectionException {
        // The same address goes to the endpoint and into ws.url, which is how the connection finds
        // this endpoint.
        String address = TestServers.freeAddress("pdp");
        // The credentials "user" and "secret" must match the username and password lines of the
        // properties below, or the endpoint turns the calls away.
        endpoint = StubPdp5Service.publish(address, StubRules.load(), "user", "secret");
        // Keys and values are written one per line, separated by \n. All characters are ASCII, so
        // the ISO-8859-1 bytes below carry the text unchanged.
        String properties = "driver=" + Aps5WsPDPConnection.class.getName() + "\nws.url=" + address
                + "\nusername=user\npassword=secret\ntimeout.connect=5000\ntimeout.read=5000\n";
        connection = (ConfigurablePDPConnection<?>) BuildablePDPConnectionFactory.getPDPConnection(
                new ByteArrayInputStream(properties.getBytes(StandardCharsets.ISO_8859_1)));
    }

    @AfterClass
    public static void stopPdp() {
        // Runs after all tests, so the endpoint serves the whole class and releases its address at
        // the end.
        endpoint.stop();
    }

    /**
     * Casts the connection's builder to DomRequestBuilder; a connection handing out another
     * builder type would fail here with ClassCastException. It returns the builder unbuilt, so
     * callers can pass it as is or call build() first, as the last evaluate below does.
     */
    private static DomRequestBuilder request(String action) throws XacmlObjectStateException {
        return ((DomRequestBuilder) connection.getBuilder()).addSubjectAttribute(SUBJECT_ID, "alice")
                .addResourceAttribute(RESOURCE_ID, "report").addActionAttribute(ACTION_ID, action);
    }

    /**
     * Reads only the first result. A response with no results throws IndexOutOfBoundsException, so
     * the multi-result test reads the list itself.
     */
    private static String decision(SDKResponse response) {
        return response.getResponse().getResults().get(0).getDecision();
    }

    /**
     * Covers three input kinds: the Element from DomRequestBuilder.build(), the Request from
     * XacmlRequestBuilder.build(), and the builder itself. Each decision is the one the rules from
     * StubRules.load() are expected to give.
     */
    @Test
    public void evaluateElementRequestAndBuilder() throws Exception {
        assertEquals(Result.PERMIT, decision(connection.evaluate(new DomRequestBuilder()
                .addSubjectAttribute(SUBJECT_ID, "bob").addActionAttribute(ACTION_ID, "view").build())));
        assertEquals(Result.DENY, decision(connection.evaluate(new XacmlRequestBuilder()
                .addSubjectAttribute(SUBJECT_ID, "mallory").build())));
        assertEquals(Result.DENY, decision(connection.evaluate(request("delete"))));
    }

    @Test
    public void evaluateWithTraceAndTransactionId() throws Exception {
        SDKResponseWithTrace response = connection.evaluateWithTrace(request("read"));
        assertEquals(Result.PERMIT, decision(response));
        // The trace must contain exactly three elements that StubPdp.children finds under the name
        // Match.
        assertEquals(3, StubPdp.children(response.getTrace(), "Match").size());
        response = connection.evaluateWithTrace(request("read"), "tx-1");
        // The transaction id passed in comes back as the transactionId attribute on the trace
        // element.
        assertEquals("tx-1", response.getTrace().getAttribute("transactionId"));
        assertEquals(Result.DENY, decision(connection.evaluate(request("delete").build(), "tx-2")));
    }

    @Test
    public void twoRequestReferencesGiveTwoResults() throws Exception {
        // Bundles the subject under id "s" and the two actions under "read" and "delete". Each
        // addMDPRequest then pairs "s" with one action bundle, giving two decision requests. The
        // expected results follow the order of the requests: read first, then delete.
        DomRequestBuilder builder = new DomRequestBuilder().addSubjectAttribute(SUBJECT_ID, "alice").bundleSubject("s")
                .addActionAttribute(ACTION_ID, "read").bundleAction("read")
                .addActionAttribute(ACTION_ID, "delete").bundleAction("delete")
                .addMDPRequest("s", "read").addMDPRequest("s", "delete");
        List<Result> results = connection.evaluate(builder.build()).getResponse().getResults();
        assertEquals(2, results.size());
        assertEquals(Result.PERMIT, results.get(0).getDecision());
        assertEquals(Result.DENY, results.get(1).getDecision());
    }

    /**
     * The Request element below has the XACML 3 namespace but no children, and the connection must
     * refuse it with PDPConnectionException rather than send it.
     */
    @Test(expected = PDPConnectionException.class)
    public void elementWithoutChildrenIsRefused() throws Exception {
        connection.evaluate(StubPdp.newDocument().createElementNS(StubPdp.XACML3, "Request"));
    }
}
