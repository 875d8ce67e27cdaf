/*
 * Publishes StubPdp5Service with StubRules once for the class, passing null for the last two
 * publish arguments. The test then makes a connection through the deprecated PDPConnectionFactory
 * from a two-line properties stream and expects a single Permit. startPdp picks the address and
 * shares it with the test through a static field, and stopPdp stops the endpoint after the class.
 */
package com.alvivik.sdk.connections;

import static org.junit.Assert.assertEquals;

import com.alvivik.sdk.TestServers;
import com.alvivik.sdk.connections.aps5.ws.Aps5WsPDPConnection;
import com.alvivik.sdk.context.XacmlRequestBuilder;
import com.alvivik.stubs.StubPdp5Service;
import com.alvivik.stubs.StubRules;
import com.alvivik.xacml.reqresp.Result;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The deprecated PDPConnectionFactory making a connection to the stand-in APS 5 PDP.
 */
@SuppressWarnings("deprecation")
public class PDPConnectionFactoryTest {

    private static String address;
    private static Endpoint endpoint;

    @BeforeClass
    public static void startPdp() throws IOException {
        address = TestServers.freeAddress("pdp");
        endpoint = StubPdp5Service.publish(address, StubRules.load(), null, null);
    }

    @AfterClass
    public static void stopPdp() {
        endpoint.stop();
    }

    @Test
    public void makesAndUsesAConnection() throws Exception {
        // The driver is given as Aps5WsPDPConnection's class name, so a rename of that class
        // carries into this test.
        String properties = "driver=" + Aps5WsPDPConnection.class.getName() + "\nws.url=" + address + "\n";
        // Stream bytes are ISO-8859-1, the encoding Properties reads from a byte stream.
        PDPConnection connection = PDPConnectionFactory.getPDPConnection(
                new ByteArrayInputStream(properties.getBytes(StandardCharsets.ISO_8859_1)));
        // The request carries only subject-id=bob, and only the first result's decision is checked
        // against Permit.
        String decision = connection.evaluate(new XacmlRequestBuilder()
                .addSubjectAttribute("urn:oasis:names:tc:xacml:1.0:subject:subject-id", "bob").build())
                .getResponse().getResults().get(0).getDecision();
        assertEquals(Result.PERMIT, decision);
    }
}
