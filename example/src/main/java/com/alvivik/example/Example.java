/*
 * Runs two demonstrations against services named by properties files. First it sends a PDP one
 * request per action, with the same subject and resource, and prints each decision. Then it builds
 * a reverse query asking under which conditions a subject id gets Permit for the read action, and
 * prints the SQL the ARQ SQL service returns.
 */
package com.alvivik.example;

import com.alvivik.sdk.arq.connections.ArqConnectionFactory;
import com.alvivik.sdk.arq.context.ARQPDPDecision;
import com.alvivik.sdk.arq.context.NamedAttribute;
import com.alvivik.sdk.arq.sql.context.ArqSqlRequestBuilder;
import com.alvivik.sdk.connections.BuildablePDPConnection;
import com.alvivik.sdk.connections.BuildablePDPConnectionFactory;
import com.alvivik.sdk.context.PDPRequestBuilder;

/**
 * Asks the PDP of a pdp.properties file whether alice may read and delete a report, and prints each decision;
 * then asks the ARQ SQL service which subjects may read, and prints its SQL.
 */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        // A first command-line argument overrides the default properties path.
        BuildablePDPConnection pdp = BuildablePDPConnectionFactory.getPDPConnection(args.length > 0 ? args[0] : "example/pdp.properties");
        for (String action : new String[] {"read", "delete"}) {
            // A fresh builder for each action, so the two requests share no attributes.
            PDPRequestBuilder request = pdp.getBuilder()
                    .addSubjectAttribute("urn:oasis:names:tc:xacml:1.0:subject:subject-id", "alice")
                    .addResourceAttribute("urn:oasis:names:tc:xacml:1.0:resource:resource-id", "report")
                    .addActionAttribute("urn:oasis:names:tc:xacml:1.0:action:action-id", action);
            // Only the first result of the response is read and printed.
            System.out.println("alice " + action + " report: " + pdp.evaluate(request).getResponse().getResults().get(0).getDecision());
        }
        String string = "http://www.w3.org/2001/XMLSchema#string";
        // Named attributes carry no value: the subject is what the query selects and the action is
        // what it constrains; the null argument leaves the issuer unset.
        NamedAttribute subject = new NamedAttribute("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject",
                "urn:oasis:names:tc:xacml:1.0:subject:subject-id", string, null);
        NamedAttribute action = new NamedAttribute("urn:oasis:names:tc:xacml:3.0:attribute-category:action",
                "urn:oasis:names:tc:xacml:1.0:action:action-id", string, null);
        // Asks for ANSI SQL covering only Permit decisions, with action-id fixed to read.
        System.out.println(ArqConnectionFactory.getArqSqlConnection("example/arqsql.properties").evaluate(new ArqSqlRequestBuilder()
                .usingSqlDialect("ansi").forDecisions(ARQPDPDecision.PERMIT).select(subject).where(action, "read").build()).getSqlQuery());
    }
}
