/*
 * Publishes a StubPdp5Service endpoint that asks for no credentials, then drives pooled services
 * against it. The services come from BuildableConnectionServiceProvider and from the deprecated
 * ConnectionServiceProvider. Pools are made either from a properties stream naming the simple SOAP
 * driver, or from an Aps5SimpleSoapPDPConnectionProperties object pointing at the same address.
 * Each test checks decisions, whether a trace is present, and what the pool reports about being
 * bounded, blocking, its size and its wait. Each test closes every service it made after its last
 * check.
 */
package com.alvivik.sdk.connections.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvivik.sdk.TestServers;
import com.alvivik.sdk.connections.BuildablePDPConnectionFactory;
import com.alvivik.sdk.connections.aps5.soap.Aps5SimpleSoapPDPConnectionProperties;
import com.alvivik.sdk.connections.pool.api.BuildablePDPConnectionService;
import com.alvivik.sdk.connections.pool.api.PDPConnectionService;
import com.alvivik.sdk.context.PDPRequestBuilder;
import com.alvivik.sdk.context.SDKResponse;
import com.alvivik.sdk.context.XacmlRequestBuilder;
import com.alvivik.sdk.utility.XMLUtility;
import com.alvivik.stubs.StubPdp5Service;
import com.alvivik.stubs.StubRules;
import com.alvivik.xacml.reqresp.Request;
import com.alvivik.xacml.reqresp.Result;

import java.io.ByteArrayInputStream;

import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The pooled services of both providers, evaluating against the stand-in APS 5 PDP.
 */
public class ConnectionServiceProviderTest {

    /**
     * Package-private rather than private, so other classes in this package can read these
     * constants.
     */
    static final String SUBJECT_ID = "urn:oasis:names:tc:xacml:1.0:subject:subject-id";
    static final String ACTION_ID = "urn:oasis:names:tc:xacml:1.0:action:action-id";

    private static Endpoint endpoint;

    /**
     * Set in startPdp. properties() reads it, so properties() only gives a usable address once
     * startPdp has run.
     */
    static String address;

    @BeforeClass
    public static void startPdp() throws Exception {
        address = TestServers.freeAddress("pdp");
        // Null user and password publish an endpoint without credentials, matching the null
        // credentials in properties() and their absence from the properties stream.
        endpoint = StubPdp5Service.publish(address, StubRules.load(), null, null);
    }

    @AfterClass
    public static void stopPdp() {
        endpoint.stop();
    }

    static String decision(SDKResponse response) {
        return response.getResponse().getResults().get(0).getDecision();
    }

    static Aps5SimpleSoapPDPConnectionProperties properties() {
        return new Aps5SimpleSoapPDPConnectionProperties(address, null, null);
    }

    /**
     * The service picks the builder type. This method only adds attributes and returns the builder
     * unbuilt, which is the form the BuildablePDPConnectionService evaluate methods take here.
     */
    private static PDPRequestBuilder request(BuildablePDPConnectionService service, String action) throws Exception {
        return service.getBuilder().addSubjectAttribute(SUBJECT_ID, "alice").addActionAttribute(ACTION_ID, action);
    }

    @Test
    public void unboundedPoolFromStreamEvaluates() throws Exception {
        // Only the driver and ws.url are given; no username or password lines are needed against
        // this endpoint.
        String properties = "driver=com.alvivik.sdk.connections.aps5.soap.Aps5SimpleSoapPDPConnection\nws.url=" + address + "\n";
        BuildablePDPConnectionService service = BuildableConnectionServiceProvider.createUnboundedPool(
                new ByteArrayInputStream(properties.getBytes("ISO-8859-1")));

        assertEquals(Result.PERMIT, decision(service.evaluate(request(service, "read"))));
        assertEquals(Result.DENY, decision(service.evaluateWithTrace(request(service, "delete"))));
        assertNotNull(service.evaluateWithTrace(request(service, "read"), "tx-1").getTrace());
        assertFalse(service.isBounded());
        assertFalse(service.isBlocking());
        // Zero active connections after three evaluations shows that each evaluation gave its
        // connection back to the pool.
        assertEquals(0, service.getNumActive());
        service.close();
    }

    @Test
    public void boundedPoolsReportTheirKind() throws Exception {
        // The second argument is the maximum number of active connections, read back as 2 below.
        // The third is the starting maximum wait, which setMaxWait then changes to 500.
        BuildablePDPConnectionService blocking = BuildableConnectionServiceProvider.createBoundedBlockingPool(properties(), 2, 300);
        assertEquals(Result.PERMIT, decision(blocking.evaluate(request(blocking, "view"))));
        assertTrue(blocking.isBounded());
        assertTrue(blocking.isBlocking());
        assertEquals(2, blocking.getMaxActive());
        blocking.setMaxWait(500);
        assertEquals(500, blocking.getMaxWait());
        blocking.close();

        // A non-blocking pool takes only the maximum number of active connections, read back as 3
        // below.
        BuildablePDPConnectionService nonBlocking = BuildableConnectionServiceProvider.createBoundedNonBlockingPool(properties(), 3);
        assertEquals(Result.DENY, decision(nonBlocking.evaluate(request(nonBlocking, "delete"))));
        assertTrue(nonBlocking.isBounded());
        assertFalse(nonBlocking.isBlocking());
        assertEquals(3, nonBlocking.getMaxActive());
        nonBlocking.close();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deprecatedServiceEvaluatesRequestsAndElements() throws Exception {
        // With at most one active connection and a blocking wait, each of the seven sequential
        // calls below can get a connection only after the previous call has returned its one.
        PDPConnectionService service = ConnectionServiceProvider.createBoundedBlockingPool(properties(), 1, 1000);
        Request permitted = new XacmlRequestBuilder().addSubjectAttribute(SUBJECT_ID, "bob").build();
        // The denied request is turned into an Element with XMLUtility.requestToElement, so both
        // the Request and the Element overloads of the deprecated service are exercised.
        Element denied = XMLUtility.requestToElement(new XacmlRequestBuilder().addSubjectAttribute(SUBJECT_ID, "eve").build());

        assertEquals(Result.PERMIT, decision(service.evaluate(permitted)));
        assertEquals(Result.PERMIT, decision(service.evaluateWithTrace(permitted)));
        assertEquals(Result.PERMIT, decision(service.evaluateWithTrace(permitted, "tx-2")));
        assertEquals(Result.DENY, decision(service.evaluate(denied)));
        assertEquals(Result.DENY, decision(service.evaluate(denied, "tx-3")));
        assertNotNull(service.evaluateWithTrace(denied, "tx-4").getTrace());
        assertEquals(Result.DENY, decision(service.evaluateWithTrace(denied)));
        service.close();
    }
}
