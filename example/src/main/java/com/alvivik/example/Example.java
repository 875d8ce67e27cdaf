package com.alvivik.example;

import com.alvivik.sdk.connections.BuildablePDPConnection;
import com.alvivik.sdk.connections.BuildablePDPConnectionFactory;
import com.alvivik.sdk.context.PDPRequestBuilder;

/**
 * Asks the PDP of a pdp.properties file whether alice may read and delete a report, and prints each decision.
 */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        BuildablePDPConnection pdp = BuildablePDPConnectionFactory.getPDPConnection(args.length > 0 ? args[0] : "example/pdp.properties");
        for (String action : new String[] {"read", "delete"}) {
            PDPRequestBuilder request = pdp.getBuilder()
                    .addSubjectAttribute("urn:oasis:names:tc:xacml:1.0:subject:subject-id", "alice")
                    .addResourceAttribute("urn:oasis:names:tc:xacml:1.0:resource:resource-id", "report")
                    .addActionAttribute("urn:oasis:names:tc:xacml:1.0:action:action-id", action);
            System.out.println("alice " + action + " report: " + pdp.evaluate(request).getResponse().getResults().get(0).getDecision());
        }
    }
}
