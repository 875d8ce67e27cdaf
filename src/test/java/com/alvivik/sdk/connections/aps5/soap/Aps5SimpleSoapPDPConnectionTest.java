/*
 * Publishes StubPdp5Service once for the class with user "user" and password "secret", then makes
 * Aps5SimpleSoapPDPConnection through each factory form and by direct construction. The forms are
 * the context class path, a file path, a stream and a properties object. Tests evaluate XACML 3.0
 * and 2.0 builders with and without trace and transaction ids, and two tests expect
 * PDPConnectionException for an address with nothing published and for a wrong password.
 * properties() builds each settings text, and write() saves it as pdp.properties in the per-test
 * folder.
 */
package com.alvivik.sdk.connections.aps5.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvivik.sdk.TestServers;
import com.alvivik.sdk.connections.BuildablePDPConnection;
import com.alvivik.sdk.connections.BuildablePDPConnectionFactory;
import com.alvivik.sdk.connections.ConfigurablePDPConnection;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;
import com.alvivik.sdk.context.SDKResponse;
import com.alvivik.sdk.context.SDKResponseWithTrace;
import com.alvivik.sdk.context.XacmlObjectStateException;
import com.alvivik.sdk.context.XacmlRequestBuilder;
import com.alvivik.stubs.StubPdp5Service;
import com.alvivik.stubs.StubRules;
import com.alvivik.xacml.reqresp.Result;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * Aps5SimpleSoapPDPConnection made by BuildablePDPConnectionFactory from each kind of properties,
 * evaluating against the stand-in APS 5 PDP.
 */
public class Aps5SimpleSoapPDPConnectionTest {

    private static final String SUBJECT_ID = "urn:oasis:names:tc:xacml:1.0:subject:subject-id";
    private static final String RESOURCE_ID = "urn:oasis:names:tc:xacml:1.0:resource:resource-id";
    private static final String ACTION_ID = "urn:oasis:names:tc:xacml:1.0:action:action-id";

    private static String address;
    private static Endpoint endpoint;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startPdp() throws IOException {
        address = TestServers.freeAddress("pdp");
        endpoint = StubPdp5Service.publish(address, StubRules.load(), "user", "secret");
    }

    @AfterClass
    public static void stopPdp() {
        endpoint.stop();
    }

    /**
     * The password is a parameter so wrongPasswordFails can reuse this text; the user name is
     * fixed.
     */
    private static String properties(String url, String password) {
        return "driver=" + Aps5SimpleSoapPDPConnection.class.getName() + "\nws.url=" + url
                + "\nusername=user\npassword=" + password + "\n";
    }

    /**
     * Always the same file name in the test's own folder; the no-argument factory call finds this
     * file through the class loader.
     */
    private File write(String properties) throws IOException {
        File file = new File(folder.getRoot(), "pdp.properties");
        // ISO-8859-1 matches how Properties reads a byte stream.
        Files.write(file.toPath(), properties.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    private static BuildablePDPConnection fromStream(String properties) throws PDPConnectionException {
        return BuildablePDPConnectionFactory.getPDPConnection(
                new ByteArrayInputStream(properties.getBytes(StandardCharsets.ISO_8859_1)));
    }

    /**
     * Takes any builder, so tests can pass XACML 2.0 builders; the overload below uses the
     * connection's own builder with subject alice.
     */
    private static XacmlRequestBuilder request(XacmlRequestBuilder builder, String subject, String action)
            throws XacmlObjectStateException {
        return builder.addSubjectAttribute(SUBJECT_ID, subject).addResourceAttribute(RESOURCE_ID, "report")
                .addActionAttribute(ACTION_ID, action);
    }

    private static XacmlRequestBuilder request(BuildablePDPConnection connection, String action)
            throws XacmlObjectStateException {
        // The cast requires the connection's builder to be an XacmlRequestBuilder.
        return request((XacmlRequestBuilder) connection.getBuilder(), "alice", action);
    }

    private static String decision(SDKResponse response) {
        return response.getResponse().getResults().get(0).getDecision();
    }

    @Test
    public void classpathPropertiesEvaluatePermittedAndDenied() throws Exception {
        write(properties(address, "secret"));
        // The context class loader is swapped for one whose only entry is the temp folder and
        // whose parent is null, so the factory can only load pdp.properties from that folder.
        Thread thread = Thread.currentThread();
        ClassLoader saved = thread.getContextClassLoader();
        BuildablePDPConnection connection;
        thread.setContextClassLoader(new URLClassLoader(new URL[] {folder.getRoot().toURI().toURL()}, null));
        try {
            connection = BuildablePDPConnectionFactory.getPDPConnection();
        } finally {
            // Restored in finally, so later tests on this thread see the original loader even if
            // the factory throws.
            thread.setContextClassLoader(saved);
        }
        // For alice, read must be permitted and delete denied.
        assertEquals(Result.PERMIT, decision(connection.evaluate(request(connection, "read"))));
        assertEquals(Result.DENY, decision(connection.evaluate(request(connection, "delete"))));
    }

    @Test
    public void filePropertiesEvaluateWithTrace() throws Exception {
        BuildablePDPConnection connection = BuildablePDPConnectionFactory.getPDPConnection(
                write(properties(address, "secret")).getPath());
        SDKResponseWithTrace response = connection.evaluateWithTrace(request(connection, "read"));
        assertEquals(Result.PERMIT, decision(response));
        // The trace root element must be named Trace, and its text must report the permitted read.
        assertEquals("Trace", response.getTrace().getLocalName());
        assertTrue(response.getTrace().getTextContent().contains("action-id = read: permitted"));
    }

    @Test
    public void streamPropertiesEvaluateWithTransactionId() throws Exception {
        // The cast reaches the evaluate overloads that take a transaction id.
        ConfigurablePDPConnection<?> connection =
                (ConfigurablePDPConnection<?>) fromStream(properties(address, "secret"));
        assertEquals(Result.DENY, decision(connection.evaluate(request(connection, "delete"), "tx-1")));
        Element trace = connection.evaluateWithTrace(request(connection, "read"), "tx-2").getTrace();
        // The id passed with the traced call must appear as the transactionId attribute of the
        // trace element.
        assertEquals("tx-2", trace.getAttribute("transactionId"));
    }

    @Test
    public void propertiesObjectEvaluatesXacml2Request() throws Exception {
        // The properties object is made from URL, user name and password alone, with no driver
        // line.
        BuildablePDPConnection connection = BuildablePDPConnectionFactory.getPDPConnection(
                new Aps5SimpleSoapPDPConnectionProperties(address, "user", "secret"));
        // The connection looks for a 2.0 Response only, so a 3.0 answer would fail to parse.
        XacmlRequestBuilder builder = request(new XacmlRequestBuilder(2), "bob", "read");
        assertEquals(Result.PERMIT, decision(connection.evaluate(builder)));
    }

    @Test
    public void xacml2RequestsSendVersion2ActionsWithSpacedTimeouts() throws Exception {
        // Records the SOAPAction of each HTTP call in call order.
        final List<String> actions = new ArrayList<String>();
        // The override records the action and then delegates, so real HTTP calls still reach the
        // published endpoint.
        Aps5SimpleSoapPDPConnection connection = new Aps5SimpleSoapPDPConnection() {
            @Override
            protected String performHTTPReadWrite(String method, URL url, String username, String password,
                    InputStream body, String soapAction) throws IOException, PDPConnectionException {
                actions.add(soapAction);
                return super.performHTTPReadWrite(method, url, username, password, body, soapAction);
            }
        };
        Aps5SimpleSoapPDPConnectionProperties properties = new Aps5SimpleSoapPDPConnectionProperties(address, "user", "secret");
        // One timeout has a trailing space and the other a leading space; both evaluations below
        // must still succeed with them.
        properties.setProperty(PDPConnectionProperties.KEY_TIMEOUT_CONNECT, "5000 ");
        properties.setProperty(PDPConnectionProperties.KEY_TIMEOUT_READ, " 5000");
        // The connection was made with no settings, so they are set before initialize() and before
        // any evaluation.
        connection.setPdpConnectionProperties(properties);
        connection.initialize();
        assertEquals(Result.PERMIT, decision(connection.evaluate(request(new XacmlRequestBuilder(2), "bob", "read"))));
        assertEquals(Result.DENY, decision(connection.evaluateWithTrace(request(new XacmlRequestBuilder(2), "bob", "delete"))));
        // There must be exactly two calls, plain and then traced, each sending its action name
        // with the suffix 2 for the 2.0 requests.
        assertEquals(Arrays.asList("AccessQuery2", "TraceAccessQuery2"), actions);
    }

    @Test(expected = PDPConnectionException.class)
    public void nothingListeningFails() throws Exception {
        // A new free address with nothing published on it, so the call cannot connect.
        BuildablePDPConnection connection = fromStream(properties(TestServers.freeAddress("pdp"), "secret"));
        connection.evaluate(request(connection, "read"));
    }

    @Test(expected = PDPConnectionException.class)
    public void wrongPasswordFails() throws Exception {
        // The server expects "secret", so this password must be refused.
        BuildablePDPConnection connection = fromStream(properties(address, "wrong"));
        connection.evaluate(request(connection, "read"));
    }
}
