/*
 * Publishes StubArqSqlService once for the class and checks ArqSqlConnection from end to end. Each
 * test hands connection settings to ArqConnectionFactory in one of three forms: an
 * Aps5WsArqSqlConnectionProperties object, a stream of stored Properties, or a file path. It then
 * evaluates a request built by ArqSqlRequestBuilder and compares the SQL text that comes back.
 * startService writes the url field before any test runs, properties() and the tests read it, and
 * stopService stops the single endpoint after the last test.
 */
package com.alvivik.sdk.arq.sql.connections.aps5.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvivik.arq.sql.service.v1.ArqSqlFault;
import com.alvivik.sdk.TestServers;
import com.alvivik.sdk.arq.connections.ArqConnectionFactory;
import com.alvivik.sdk.arq.connections.ArqException;
import com.alvivik.sdk.arq.context.ARQPDPDecision;
import com.alvivik.sdk.arq.context.NamedAttribute;
import com.alvivik.sdk.arq.sql.connections.ArqSqlConnection;
import com.alvivik.sdk.arq.sql.connections.ArqSqlConnectionProperties;
import com.alvivik.sdk.arq.sql.context.ArqSqlRequestBuilder;
import com.alvivik.stubs.StubArqSqlService;
import com.alvivik.stubs.StubRules;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SQL reverse query as a caller makes it: builder, factory, evaluate, against the ARQ SQL stand-in.
 */
public class Aps5WsArqSqlConnectionTest {

    /**
     * XACML string datatype identifier, shared by the three attributes below.
     */
    private static final String STRING = "http://www.w3.org/2001/XMLSchema#string";
    /**
     * Subject, resource and action attributes, each in its own category, with null as the last
     * constructor argument for all three.
     */
    private static final NamedAttribute SUBJECT_ID = new NamedAttribute("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject",
            "urn:oasis:names:tc:xacml:1.0:subject:subject-id", STRING, null);
    private static final NamedAttribute RESOURCE_ID = new NamedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:resource",
            "urn:oasis:names:tc:xacml:1.0:resource:resource-id", STRING, null);
    private static final NamedAttribute ACTION_ID = new NamedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:action",
            "urn:oasis:names:tc:xacml:1.0:action:action-id", STRING, null);

    private static Endpoint endpoint;
    private static String url;

    /**
     * A new folder for each test, removed after that test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startService() throws IOException {
        // Address under the path arq/sql; the endpoint is published there and every connection in
        // the class targets it.
        url = TestServers.freeAddress("arq/sql");
        endpoint = StubArqSqlService.publish(url, StubRules.load());
    }

    @AfterClass
    public static void stopService() {
        endpoint.stop();
    }

    /**
     * Minimal driver-based settings: driver names the connection class the factory should make,
     * and ws.url the endpoint; each call returns a fresh Properties, so a caller may change it
     * freely.
     */
    private static Properties properties() {
        Properties properties = new Properties();
        properties.setProperty("driver", Aps5WsArqSqlConnection.class.getName());
        properties.setProperty("ws.url", url);
        return properties;
    }

    /**
     * Round-trips the Properties through store() so the factory reads them as a stream in
     * properties-file format; store(OutputStream) writes ISO-8859-1, the same bytes a file would
     * hold.
     */
    private static ByteArrayInputStream stream(Properties properties) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        properties.store(bytes, null);
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void evaluatesPermitThenDenyThroughEachFactoryForm() throws Exception {
        Aps5WsArqSqlConnectionProperties connectionProperties = new Aps5WsArqSqlConnectionProperties();
        // Only the URL is set on the object form; propertiesWithoutDriverFail clears the driver
        // key on the same kind of object to get a failure.
        connectionProperties.setProperty(Aps5WsArqSqlConnectionProperties.KEY_APS5_WEBSERVICE_URL, url);
        // Holds the same two settings as the stream form, written to disk so the factory is given
        // a path.
        File file = folder.newFile("arqsql.properties");
        try (OutputStream out = new FileOutputStream(file)) {
            properties().store(out, null);
        }
        // One builder is shared by all three connections; only its decision changes inside the
        // loop, while the select, where and provided parts stay fixed.
        ArqSqlRequestBuilder builder = new ArqSqlRequestBuilder().usingSqlDialect("postgresql").select(SUBJECT_ID, RESOURCE_ID)
                .where(ACTION_ID, "read").provided(RESOURCE_ID, "report");
        // Common prefix of both expected queries: PERMIT must yield IN and DENY NOT IN over the
        // same two subjects.
        String select = "SELECT \"subject-id\", \"resource-id\" FROM \"attributes\" WHERE \"subject-id\" ";
        for (ArqSqlConnection connection : Arrays.asList(ArqConnectionFactory.getArqSqlConnection(connectionProperties),
                ArqConnectionFactory.getArqSqlConnection(stream(properties())),
                ArqConnectionFactory.getArqSqlConnection(file.getPath()))) {
            // Each pass removes the decision left over from the previous evaluation before asking
            // for the wanted one, so each connection is asked with PERMIT first and then DENY.
            builder.removePdpDecisions(ARQPDPDecision.DENY).forDecisions(ARQPDPDecision.PERMIT);
            assertEquals(select + "IN ('alice', 'bob')", connection.evaluate(builder.build()).getSqlQuery());
            builder.removePdpDecisions(ARQPDPDecision.PERMIT).forDecisions(ARQPDPDecision.DENY);
            assertEquals(select + "NOT IN ('alice', 'bob')", connection.evaluate(builder.build()).getSqlQuery());
        }
    }

    @Test
    public void unknownDialectFaultComesBackAsArqException() throws Exception {
        // Stream form only; the dialect is rejected by the service, not by the factory.
        ArqSqlConnection connection = ArqConnectionFactory.getArqSqlConnection(stream(properties()));
        try {
            // The request still has a decision and a selected attribute, so the dialect "cobol" is
            // the only thing the service can object to.
            connection.evaluate(new ArqSqlRequestBuilder().usingSqlDialect("cobol").forDecisions(ARQPDPDecision.PERMIT)
                    .select(SUBJECT_ID).build());
            fail("an unknown dialect was accepted");
        } catch (ArqException e) {
            // The service's ArqSqlFault must be kept as the cause, and the message must name the
            // rejected dialect.
            assertTrue(e.getCause() instanceof ArqSqlFault);
            assertTrue(e.getMessage(), e.getMessage().contains("cobol"));
        }
    }

    @Test
    public void propertiesWithoutDriverFail() throws Exception {
        // Stream case: a copy of the settings with only the driver line taken out.
        Properties noDriver = properties();
        noDriver.remove("driver");
        try {
            ArqConnectionFactory.getArqSqlConnection(stream(noDriver));
            fail("a properties stream without driver was accepted");
        } catch (ArqException expected) {
        }
        // Object case: the URL is set as in the first test, but the driver key is then set to
        // null, and the factory must still refuse it.
        Aps5WsArqSqlConnectionProperties connectionProperties = new Aps5WsArqSqlConnectionProperties();
        connectionProperties.setProperty(Aps5WsArqSqlConnectionProperties.KEY_APS5_WEBSERVICE_URL, url);
        connectionProperties.setProperty(ArqSqlConnectionProperties.KEY_ARQSQL_DRIVER, null);
        try {
            ArqConnectionFactory.getArqSqlConnection(connectionProperties);
            fail("properties without driver were accepted");
        } catch (ArqException expected) {
        }
    }
}
