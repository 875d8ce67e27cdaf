/*
 * Publishes StubPdp4Service for instance pdp1 once for the class. It builds Metro and CXF APS 4
 * connections through BuildablePDPConnectionFactory, then checks evaluation, tracing, refused
 * calls and failed setup. startPdp writes two empty JKS stores into a class-level temp folder and
 * puts their paths and passwords into storeProperties, which each test extends by appending lines.
 * connect prefixes the driver line, so the driver class both chooses the connection and types the
 * result. A test that changes a connection's properties after creation affects only the connection
 * it made.
 */
package com.alvivik.sdk.connections.aps4.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvivik.sdk.TestServers;
import com.alvivik.sdk.connections.BuildablePDPConnectionFactory;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.connections.aps4.ws.cxf.Aps4CxfPdpConnection;
import com.alvivik.sdk.connections.aps4.ws.metro.Aps4MetroPdpConnection;
import com.alvivik.sdk.context.DomRequestBuilder;
import com.alvivik.sdk.context.SDKResponse;
import com.alvivik.sdk.context.SDKResponseWithTrace;
import com.alvivik.stubs.StubPdp;
import com.alvivik.stubs.StubPdp4Service;
import com.alvivik.stubs.StubRules;
import com.alvivik.xacml.reqresp.Result;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Aps4MetroPdpConnection and Aps4CxfPdpConnection made by BuildablePDPConnectionFactory from
 * properties, evaluating against the stand-in APS 4 PDP.
 */
public class Aps4PdpConnectionTest {

    /**
     * XACML 1.0 identifiers for the subject, resource and action attributes of every request.
     */
    private static final String SUBJECT_ID = "urn:oasis:names:tc:xacml:1.0:subject:subject-id";
    private static final String RESOURCE_ID = "urn:oasis:names:tc:xacml:1.0:resource:resource-id";
    private static final String ACTION_ID = "urn:oasis:names:tc:xacml:1.0:action:action-id";

    /**
     * A class rule, so the stores written in startPdp stay for every test and are removed after
     * the class.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static Endpoint endpoint;
    /**
     * Properties text without the driver line: the URL with ?wsdl, instance pdp1, 5000 ms
     * timeouts, and key and trust store settings.
     */
    private static String storeProperties;

    @BeforeClass
    public static void startPdp() throws Exception {
        String address = TestServers.freeAddress("pdp4");
        endpoint = StubPdp4Service.publish(address, StubRules.load(), "pdp1");
        // The instance must match the "pdp1" given to publish; the transaction test later switches
        // it to get a refusal.
        storeProperties = "ws.url=" + address + "?wsdl\ninstance=pdp1\ntimeout.connect=5000\ntimeout.read=5000\n"
                + "keystore.type=JKS\nkeystore.password=keypass\nkeystore.file=" + store("keys.jks", "keypass")
                + "\ntruststore.type=JKS\ntruststore.password=trustpass\ntruststore.file=" + store("trust.jks", "trustpass")
                + "\n";
    }

    @AfterClass
    public static void stopPdp() {
        endpoint.stop();
    }

    /** @return the path of a new empty JKS store */
    private static String store(String name, String password) throws Exception {
        // The store file goes in the class folder under the given name and is saved with the given
        // password, so it can be opened again with that password.
        File file = new File(FOLDER.getRoot(), name);
        KeyStore store = KeyStore.getInstance("JKS");
        // Loading from a null stream creates an empty store that can then be saved.
        store.load(null, password.toCharArray());
        OutputStream out = new FileOutputStream(file);
        try {
            store.store(out, password.toCharArray());
        } finally {
            out.close();
        }
        // Backslashes become forward slashes because Properties.load reads a backslash as an
        // escape, so a path such as C:\tmp\keys.jks would otherwise lose its separators.
        return file.getAbsolutePath().replace('\\', '/');
    }

    /**
     * Class.cast throws ClassCastException if the factory builds a connection of a class other
     * than the named driver.
     */
    private static <C> C connect(Class<C> driver, String properties) throws PDPConnectionException {
        String text = "driver=" + driver.getName() + "\n" + properties;
        return driver.cast(BuildablePDPConnectionFactory.getPDPConnection(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1))));
    }

    /**
     * Returns the builder rather than a built request, so callers can pass it as is or call
     * build() first.
     */
    private static DomRequestBuilder request(AbstractSecurePdp4Connection<?> connection, String action) throws Exception {
        return ((DomRequestBuilder) connection.getBuilder()).addSubjectAttribute(SUBJECT_ID, "alice")
                .addResourceAttribute(RESOURCE_ID, "report").addActionAttribute(ACTION_ID, action);
    }

    /**
     * Reads only the first result's decision.
     */
    private static String decision(SDKResponse response) {
        return response.getResponse().getResults().get(0).getDecision();
    }

    /** Permit, Deny, and a traced Permit with a trace line for each of the three rules. */
    private static void assertEvaluates(AbstractSecurePdp4Connection<?> connection) throws Exception {
        // The first call passes the builder and the second a built request, so both evaluate forms
        // are covered.
        assertEquals(Result.PERMIT, decision(connection.evaluate(request(connection, "read"))));
        assertEquals(Result.DENY, decision(connection.evaluate(request(connection, "delete").build())));
        SDKResponseWithTrace traced = connection.evaluateWithTrace(request(connection, "read"));
        assertEquals(Result.PERMIT, decision(traced));
        assertEquals(StubPdp.TRACE_NAME, traced.getTrace().getLocalName());
        // StubPdp.children collects the Match elements under the trace, and there must be three of
        // them.
        assertEquals(3, StubPdp.children(traced.getTrace(), "Match").size());
    }

    /**
     * Follows getCause until it is null; for a PDPConnectionException wrapping an IOException that
     * wraps a FileNotFoundException, it returns the FileNotFoundException.
     */
    private static Throwable rootCause(Throwable e) {
        return e.getCause() == null ? e : rootCause(e.getCause());
    }

    @Test
    public void metroEvaluates() throws Exception {
        assertEvaluates(connect(Aps4MetroPdpConnection.class, storeProperties));
    }

    @Test
    public void cxfEvaluates() throws Exception {
        // CXF is also given keystore.alias and truststore.alias; Metro gets the same store
        // settings without aliases.
        assertEvaluates(connect(Aps4CxfPdpConnection.class, storeProperties + "keystore.alias=client\ntruststore.alias=server\n"));
    }

    @Test
    public void transactionIdsAndInstancesOtherThanTheServersAreRefused() throws Exception {
        // One connection serves all four cases, and its instance is changed between them.
        Aps4MetroPdpConnection connection = connect(Aps4MetroPdpConnection.class, storeProperties);
        // Both evaluateWithTrace and evaluate with a transaction id must fail with exactly this
        // message.
        String notSupported = "Evaluation with transaction id is not supported by this connection";
        try {
            connection.evaluateWithTrace(request(connection, "read"), "tx-1");
            fail("evaluated with a transaction id");
        } catch (PDPConnectionException e) {
            assertEquals(notSupported, e.getMessage());
        }
        try {
            connection.evaluate(request(connection, "read").build(), "tx-1");
            fail("evaluated with a transaction id");
        } catch (PDPConnectionException e) {
            assertEquals(notSupported, e.getMessage());
        }
        // The instance is changed after creation and takes effect on the next call; the server has
        // only pdp1, so the deepest cause must name "other".
        connection.getPdpConnectionProperties().setProperty(AbstractSecurePdp4ConnectionProperties.KEY_INSTANCE, "other");
        try {
            connection.evaluate(request(connection, "read"));
            fail("evaluated on an instance the server does not have");
        } catch (PDPConnectionException e) {
            assertTrue(rootCause(e).getMessage(), rootCause(e).getMessage().contains("No PDP instance other"));
        }
        // With the instance null, the direct cause carries the message, whereas the previous case
        // checks the root cause.
        connection.getPdpConnectionProperties().setProperty(AbstractSecurePdp4ConnectionProperties.KEY_INSTANCE, null);
        try {
            connection.evaluateWithTrace(request(connection, "read"));
            fail("evaluated without an instance");
        } catch (PDPConnectionException e) {
            assertEquals("Instance property is null", e.getCause().getMessage());
        }
    }

    @Test
    public void storeSettingsFailingTheInitialization() throws Exception {
        try {
            // A second keystore.file line is appended; Properties.load keeps the last value for a
            // repeated key, so the connection gets a file that does not exist.
            connect(Aps4MetroPdpConnection.class, storeProperties + "keystore.file=" + FOLDER.getRoot() + "/none.jks\n");
            fail("initialized without its key store");
        } catch (PDPConnectionException e) {
            assertTrue(rootCause(e) instanceof FileNotFoundException);
        }
        try {
            // The CXF connection hands the store settings to the security runtime as Properties,
            // which take no null value.
            connect(Aps4CxfPdpConnection.class, storeProperties.replace("keystore.file=", "unused=")
                    + "truststore.alias=server\n");
            fail("initialized without a key store file");
        } catch (PDPConnectionException e) {
            assertTrue(rootCause(e) instanceof NullPointerException);
        }
    }
}
