/*
 * Tests the raw reverse query end to end. The ARQ raw service is published once for the class at a
 * free local address. A request for one subject, with open resource and action categories, is
 * evaluated through connections made from a properties object, a stream and a file, and their
 * constraint sets are compared. Further tests check that setup fails without a driver, that a null
 * request surfaces the service's fault, and how values unmarshal from IPv6 text and from empty
 * content. Helpers turn each constraint into sorted text lines so that sets compare regardless of
 * order.
 */
package com.alvivik.sdk.arq.raw.connections.aps5.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvivik.arq.api.exception.ARQException;
import com.alvivik.arq.response.api.ARQResult;
import com.alvivik.arq.response.api.ARQResultVisitor;
import com.alvivik.arq.response.api.AtomicRequestConstraint;
import com.alvivik.arq.response.api.RequestConstraint;
import com.alvivik.arqraw.v1.FaultsArqRawFault;
import com.alvivik.sdk.TestServers;
import com.alvivik.sdk.arq.connections.ArqConnectionFactory;
import com.alvivik.sdk.arq.connections.ArqException;
import com.alvivik.sdk.arq.context.ARQPDPDecision;
import com.alvivik.sdk.arq.raw.connections.ArqRawConnection;
import com.alvivik.sdk.arq.raw.connections.ArqRawConnectionProperties;
import com.alvivik.sdk.arq.raw.context.ArqRawRequest;
import com.alvivik.sdk.arq.raw.context.ArqRawRequestBuilder;
import com.alvivik.sdk.arq.raw.context.ArqRawResponse;
import com.alvivik.sdk.arq.raw.context.PolicyContextType;
import com.alvivik.sdk.arq.raw.context.elements.AttributeValueImpl;
import com.alvivik.schema.arq.xacml3._1.AttributeValueType;
import com.alvivik.stubs.StubArqRawService;
import com.alvivik.stubs.StubRules;
import com.alvivik.xacml.constraints.FunctionElement;
import com.alvivik.xacml.constraints.MatchOrExpression;
import com.alvivik.xacml.reqresp.impl.attr.IPv6AddressAttribute;
import com.alvivik.xacml.reqresp.impl.constraints.Apply;
import com.alvivik.xacml.reqresp.impl.constraints.AttributeDesignator;
import com.alvivik.xacml.reqresp.impl.constraints.IndeterminateExpression;
import com.alvivik.xacml.reqresp.impl.constraints.PartialAttributeValue;
import com.alvivik.xacml.reqresp.impl.constraints.PartialBagAttribute;
import com.alvivik.xacml.reqresp.impl.constraints.TargetMatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The raw reverse query as a caller makes it, against the stand-in ARQ raw service.
 */
public class Aps5WsArqRawConnectionTest {

    private static final String RESOURCE = "urn:oasis:names:tc:xacml:3.0:attribute-category:resource";
    private static final String ACTION = "urn:oasis:names:tc:xacml:3.0:attribute-category:action";
    private static final String RESOURCE_ID = "urn:oasis:names:tc:xacml:1.0:resource:resource-id";
    private static final String ACTION_ID = "urn:oasis:names:tc:xacml:1.0:action:action-id";
    /**
     * The value of the driver property: the class name of the connection under test.
     */
    private static final String DRIVER = Aps5WsArqRawConnection.class.getName();

    /**
     * Shared by every test; set once in start() and read by properties().
     */
    private static String address;
    private static Endpoint endpoint;

    /**
     * A fresh folder for each test, which JUnit deletes afterwards; it holds the properties file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // Takes a port that was free when probed and appends the service path.
        address = TestServers.freeAddress("arq/ArqRawService");
        // Publishes the service once for the whole class, answering from the rules
        // StubRules.load() returns.
        endpoint = StubArqRawService.publish(address, StubRules.load());
    }

    @AfterClass
    public static void stop() {
        // Stops the endpoint after all tests so the port is released.
        endpoint.stop();
    }

    @Test
    public void evaluatesThroughEachFactoryEntry() throws Exception {
        // Fixes the subject id and leaves resource and action open, with action-id marked resolved
        // as a string. It asks for Permit and Deny with indeterminate results kept, and carries a
        // TIP policy context and a transaction id.
        ArqRawRequest request = new ArqRawRequestBuilder()
                .addSubjectAttribute("urn:oasis:names:tc:xacml:1.0:subject:subject-id", "alice")
                .addOpenCategories(RESOURCE, ACTION)
                .addResolvedActionAttribute(ACTION_ID, "http://www.w3.org/2001/XMLSchema#string")
                .addDecisions(ARQPDPDecision.PERMIT, ARQPDPDecision.DENY)
                .excludeIndeterminate(false)
                .setPolicyContextType(PolicyContextType.TIP)
                .withTransactionId("tx-1")
                .build();
        // Only the URL is set; the driver must come from the properties class itself, since
        // reportsMissingDriverAndServiceFault fails once it is cleared.
        Aps5WsArqRawConnectionProperties properties = new Aps5WsArqRawConnectionProperties();
        properties.setProperty(Aps5WsArqRawConnectionProperties.KEY_APS5_WEBSERVICE_URL, address);
        // The file holds the plain Properties from properties(), so the file path exercises the
        // raw key names driver and ws.url.
        File file = folder.newFile("arqraw.properties");
        OutputStream out = new FileOutputStream(file);
        properties().store(out, null);
        out.close();

        // The first of three ways to make a connection; its result is the reference that the
        // stream and file variants must match.
        ArqRawResponse response = ArqConnectionFactory.getArqRawConnection(properties).evaluate(request);
        // Short forms as describe() renders them: ids keep only the text after their last colon,
        // and bags list their sorted values.
        String match = "string-equal(resource-id, report)";
        String apply = "all-of-any(string-equal, action-id, [read, view])";
        String resourceUnresolved = "all-of-any(string-equal, missing-attribute, [report])";
        String actionUnresolved = "all-of-any(string-equal, missing-attribute, [read, view])";
        // Three request constraints, each a sorted list of its atomic constraints: one with four
        // and two with two, which gives the 8 atomic visits counted below.
        Set<List<String>> expected = new HashSet<List<String>>(Arrays.asList(
                sorted("[TRUE] " + match + " @resource-id", "[TRUE, FALSE] " + resourceUnresolved + " @resource-id",
                        "[TRUE] " + apply + " @action-id", "[TRUE, FALSE] " + actionUnresolved + " @action-id"),
                sorted("[FALSE] " + match + " @resource-id", "[TRUE, FALSE] " + resourceUnresolved + " @resource-id"),
                sorted("[FALSE] " + apply + " @action-id", "[TRUE, FALSE] " + actionUnresolved + " @action-id")));
        assertEquals(expected, describe(response));
        // Matches excludeIndeterminate(false) on the request.
        assertFalse(response.isExcludesIndet());

        // The stream and file variants must produce the same described set as the
        // properties-object connection.
        assertEquals(describe(response), describe(ArqConnectionFactory.getArqRawConnection(
                new ByteArrayInputStream(bytes(properties()))).evaluate(request)));
        assertEquals(describe(response), describe(ArqConnectionFactory.getArqRawConnection(file.getPath()).evaluate(request)));

        // Records every visit so the walk can be counted by kind.
        final List<String> visits = new ArrayList<String>();
        response.accept(new ARQResultVisitor() {
            // The visitor descends by itself: each child's accept re-enters the matching visit
            // overload.
            public void visit(ARQResult result) throws ARQException {
                visits.add("result");
                for (RequestConstraint constraint : ((ArqRawResponse) result).getRequestConstraintSet()) {
                    constraint.accept(this);
                }
            }

            public void visit(RequestConstraint constraint) throws ARQException {
                visits.add("constraint");
                for (AtomicRequestConstraint atomic : constraint) {
                    atomic.accept(this);
                }
            }

            public void visit(AtomicRequestConstraint constraint) {
                visits.add("atomic");
            }
        });
        // 1 result, 3 constraints and 4 + 2 + 2 = 8 atomic constraints, as in the expected set
        // above.
        assertEquals(Arrays.asList(1, 3, 8), Arrays.asList(Collections.frequency(visits, "result"),
                Collections.frequency(visits, "constraint"), Collections.frequency(visits, "atomic")));

        // Encodes the response as XML and checks only substrings: the root name, the indeterminate
        // flag, an extended boolean set and the report value as element text.
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        response.encode(xml);
        String encoded = xml.toString("UTF-8");
        assertTrue(encoded, encoded.contains("ARQResponse") && encoded.contains("ExcludesIndet=\"false\"")
                && encoded.contains("ExtendedBooleanSet=\"NOTINDET\"") && encoded.contains(">report</"));
    }

    @Test
    public void reportsMissingDriverAndServiceFault() throws Exception {
        // Plain properties with a URL but no driver key; reading them from a stream must fail.
        Properties noDriver = new Properties();
        noDriver.setProperty("ws.url", address);
        try {
            ArqConnectionFactory.getArqRawConnection(new ByteArrayInputStream(bytes(noDriver)));
            fail("no driver");
        } catch (ArqException expected) {
            // the driver key is mandatory
        }
        Aps5WsArqRawConnectionProperties properties = new Aps5WsArqRawConnectionProperties();
        properties.setProperty(Aps5WsArqRawConnectionProperties.KEY_APS5_WEBSERVICE_URL, address);
        // Null unsets the driver that the properties class otherwise supplies, and the error
        // message must name it.
        properties.setProperty(ArqRawConnectionProperties.KEY_ARQRAW_DRIVER, null);
        try {
            ArqConnectionFactory.getArqRawConnection(properties);
            fail("no driver");
        } catch (ArqException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("driver"));
        }

        // A valid connection, so the failure below comes from evaluation, not setup.
        ArqRawConnection connection = ArqConnectionFactory.getArqRawConnection(
                new ByteArrayInputStream(bytes(properties())));
        try {
            // A null request reaches the service, and its fault arrives as the cause of the
            // ArqException, with a message about the missing request.
            connection.evaluate(null);
            fail("the service faults on a request without decisions");
        } catch (ArqException expected) {
            assertTrue(expected.getCause() instanceof FaultsArqRawFault);
            assertTrue(expected.getMessage(), expected.getMessage().contains("No ARQ request"));
        }
    }

    @Test
    public void readsIPv6AndEmptyValues() {
        // An ipAddress value in bracketed IPv6 form with a port must unmarshal to the IPv6
        // attribute type.
        AttributeValueType ip = new AttributeValueType();
        ip.setDataType("urn:oasis:names:tc:xacml:2.0:data-type:ipAddress");
        ip.getContent().add("[::1]:80");
        assertTrue(AttributeValueImpl.unmarshal(ip) instanceof IPv6AddressAttribute);
        // A string value with no content must encode back as an empty string.
        AttributeValueType empty = new AttributeValueType();
        empty.setDataType("http://www.w3.org/2001/XMLSchema#string");
        assertEquals("", AttributeValueImpl.unmarshal(empty).encodeIntoSimpleString());
    }

    /**
     * Minimal plain properties by key name: the driver class and the service URL.
     */
    private static Properties properties() {
        Properties properties = new Properties();
        properties.setProperty("driver", DRIVER);
        properties.setProperty("ws.url", address);
        return properties;
    }

    /**
     * Writes properties in the Properties text format so they can be read back from a stream.
     */
    private static byte[] bytes(Properties properties) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        properties.store(out, null);
        return out.toByteArray();
    }

    /** @return each request constraint as the sorted lines "value set, constraint @ policy context" */
    private static Set<List<String>> describe(ArqRawResponse response) {
        // A set of lists ignores the order of constraints, and sorting each list ignores the order
        // of atomic constraints within one.
        Set<List<String>> constraints = new HashSet<List<String>>();
        for (RequestConstraint constraint : response.getRequestConstraintSet()) {
            List<String> lines = new ArrayList<String>();
            for (AtomicRequestConstraint atomic : constraint) {
                // For example, a line reads "[TRUE] string-equal(resource-id, report)
                // @resource-id": value set, expression, then the policy context after its last
                // colon.
                lines.add(atomic.getValueSet() + " " + describe(atomic.getMatchOrExpression()) + " @" + last(atomic.getPolicyContext()));
            }
            constraints.add(sorted(lines.toArray(new String[0])));
        }
        return constraints;
    }

    /**
     * Renders a match as function(attribute, value) and an apply as function(arguments). Function
     * and designator ids are shortened, an indeterminate is shown by its first status code, and
     * anything else is treated as a bag of sorted values.
     */
    private static String describe(MatchOrExpression element) {
        if (element instanceof TargetMatch) {
            TargetMatch match = (TargetMatch) element;
            return last(match.getMatchId()) + "(" + describe(match.getAttributeExpression()) + ", "
                    + match.getAttributeValue().encodeIntoSimpleString() + ")";
        } else if (element instanceof Apply) {
            List<String> arguments = new ArrayList<String>();
            for (MatchOrExpression argument : ((Apply) element).getArguments()) {
                arguments.add(describe(argument));
            }
            String list = arguments.toString();
            // Drops the brackets of List.toString, so [a, b] becomes a, b.
            return last(((Apply) element).getFunctionId()) + "(" + list.substring(1, list.length() - 1) + ")";
        } else if (element instanceof FunctionElement) {
            return last(((FunctionElement) element).getFunctionId());
        } else if (element instanceof AttributeDesignator) {
            return last(((AttributeDesignator) element).getAttributeId());
        } else if (element instanceof IndeterminateExpression) {
            return last(((IndeterminateExpression) element).getStatus().getCode().get(0));
        } else {
            List<String> values = new ArrayList<String>();
            for (PartialAttributeValue value : ((PartialBagAttribute) element).getValues()) {
                values.add(value.getAttributeValue().encodeIntoSimpleString());
            }
            // Sorting makes bag order irrelevant; values view and read give [read, view].
            Collections.sort(values);
            return values.toString();
        }
    }

    private static String last(String uri) {
        // Keeps the text after the last colon, so a:b:string-equal becomes string-equal; with no
        // colon, lastIndexOf gives -1 and the whole string is kept.
        return uri.substring(uri.lastIndexOf(':') + 1);
    }

    private static List<String> sorted(String... lines) {
        // Copies first so that sorting leaves the caller's array untouched.
        List<String> list = new ArrayList<String>(Arrays.asList(lines));
        Collections.sort(list);
        return list;
    }
}
