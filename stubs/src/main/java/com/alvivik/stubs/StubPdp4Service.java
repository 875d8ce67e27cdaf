/* Stand-in for the maker's APS 4 PDP web service (not available here): decides the two InstanceAccessQuery3 operations by StubRules for the PDP instances it is set up with. */
package com.alvivik.stubs;

import com.alvivik.delegent.pdpsimple.v1.DelegentPDPPortType;
import com.alvivik.delegent.pdpsimple.v1.instanceaccessquery3.InstanceAccessQuery3;
import com.alvivik.delegent.pdpsimple.v1.instanceaccessquery3.InstanceAccessQuery3Response;
import com.alvivik.delegent.pdpsimple.v1.instancetraceaccessquery3.InstanceTraceAccessQuery3;
import com.alvivik.delegent.pdpsimple.v1.instancetraceaccessquery3.InstanceTraceAccessQuery3Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

import org.w3c.dom.Element;

/**
 * The APS 4 PDP service: each operation answers the XACML Request it carries with the Response
 * StubPdp gives, when its instance id is one the service was set up with; any other id gets a SOAP
 * fault. The traced operation adds the trace element itself as the content of {@code trace}.
 */
@WebService(endpointInterface = "com.alvivik.delegent.pdpsimple.v1.DelegentPDPPortType",
        wsdlLocation = "pdpsimple-v1/DelegentPDP-v1.wsdl", serviceName = "DelegentPDP", portName = "DelegentPDPPort",
        targetNamespace = "http://alvivik.com/delegent/pdpsimple/v1")
public class StubPdp4Service implements DelegentPDPPortType {

    private final StubPdp pdp;

    private final List<String> instanceIds;

    public StubPdp4Service(StubRules rules, String... instanceIds) {
        this.pdp = new StubPdp(rules);
        this.instanceIds = Arrays.asList(instanceIds);
    }

    /**
     * Publishes the service at the address, for example http://127.0.0.1:8080/pdp4; its WSDL is then
     * at the address with {@code ?wsdl}.
     * @param instanceIds the PDP instance ids the service answers for
     * @return the published endpoint; stop it to stop the service
     */
    public static Endpoint publish(String address, StubRules rules, String... instanceIds) {
        return Endpoint.publish(address, new StubPdp4Service(rules, instanceIds));
    }

    @Override
    public InstanceAccessQuery3Response instanceAccessQuery3(InstanceAccessQuery3 parameters) {
        checkInstance(parameters.getInstanceId());
        InstanceAccessQuery3Response response = new InstanceAccessQuery3Response();
        response.setResponse(pdp.respond(parameters.getRequest(), null));
        return response;
    }

    @Override
    public InstanceTraceAccessQuery3Response instanceTraceAccessQuery3(InstanceTraceAccessQuery3 parameters) {
        checkInstance(parameters.getInstanceId());
        List<String> lines = new ArrayList<String>();
        InstanceTraceAccessQuery3Response response = new InstanceTraceAccessQuery3Response();
        response.setResponse(pdp.respond(parameters.getRequest(), lines));
        response.setTrace(new InstanceTraceAccessQuery3Response.Trace());
        response.getTrace().setAny(pdp.trace(lines, null));
        return response;
    }

    /** Answers a SOAP fault when the id is not one of this service's instances. */
    private void checkInstance(String instanceId) {
        if (!instanceIds.contains(instanceId)) {
            throw new WebServiceException("No PDP instance " + instanceId);
        }
    }
}
