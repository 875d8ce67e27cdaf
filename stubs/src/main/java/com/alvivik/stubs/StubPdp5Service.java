/* Stand-in for the maker's APS 5 PDP web service (not available here): decides the four AccessQuery3 operations by StubRules. */
package com.alvivik.stubs;

import com.alvivik.delegent.pdpsimple.v5.DelegentPDPPortType;
import com.alvivik.delegent.pdpsimple.v5.accessquery3.AccessQuery3;
import com.alvivik.delegent.pdpsimple.v5.accessquery3.AccessQuery3Response;
import com.alvivik.delegent.pdpsimple.v5.traceaccessquery3.TraceAccessQuery3;
import com.alvivik.delegent.pdpsimple.v5.traceaccessquery3.TraceAccessQuery3Response;
import com.alvivik.delegent.pdpsimple.v5.transactionaccessquery3.TransactionAccessQuery3;
import com.alvivik.delegent.pdpsimple.v5.transactiontraceaccessquery3.TransactionTraceAccessQuery3;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

import org.w3c.dom.Element;

/**
 * The APS 5 PDP service: each operation answers the XACML Request it carries with the Response
 * StubPdp gives. The trace operations add, inside a {@code TraceResult} element, one trace element
 * recording what each rule matched and the transaction id, if any.
 */
@WebService(endpointInterface = "com.alvivik.delegent.pdpsimple.v5.DelegentPDPPortType",
        wsdlLocation = "DelegentPDP.wsdl", serviceName = "DelegentPDP", portName = "DelegentPDPPort",
        targetNamespace = "http://alvivik.com/delegent/pdpsimple/v5")
public class StubPdp5Service implements DelegentPDPPortType {

    private final StubPdp pdp;

    /** "Basic " and the encoded user:password that requests must carry, or null for none. */
    private final String authorization;

    @Resource
    private WebServiceContext context;

    public StubPdp5Service(StubRules rules, String username, String password) {
        this.pdp = new StubPdp(rules);
        this.authorization = username == null ? null : "Basic "
                + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Publishes the service at the address, for example http://127.0.0.1:8080/DelegentPDP.
     * @param username null to take every request, else requests whose HTTP Basic credentials are not
     *        username and password are answered 401
     * @return the published endpoint; stop it to stop the service
     */
    public static Endpoint publish(String address, StubRules rules, String username, String password) {
        return Endpoint.publish(address, new StubPdp5Service(rules, username, password));
    }

    @Override
    public AccessQuery3Response accessQuery3(AccessQuery3 parameters) {
        return response(parameters.getRequest());
    }

    @Override
    public TraceAccessQuery3Response traceAccessQuery3(TraceAccessQuery3 parameters) {
        return responseWithTrace(parameters.getRequest(), null);
    }

    @Override
    public AccessQuery3Response transactionAccessQuery3(TransactionAccessQuery3 parameters) {
        return response(parameters.getRequest());
    }

    @Override
    public TraceAccessQuery3Response transactionTraceAccessQuery3(TransactionTraceAccessQuery3 parameters) {
        return responseWithTrace(parameters.getRequest(), parameters.getTransactionId());
    }

    private AccessQuery3Response response(Element request) {
        authenticate();
        AccessQuery3Response response = new AccessQuery3Response();
        response.setResponse(pdp.respond(request, null));
        return response;
    }

    private TraceAccessQuery3Response responseWithTrace(Element request, String transactionId) {
        authenticate();
        List<String> lines = new ArrayList<String>();
        TraceAccessQuery3Response response = new TraceAccessQuery3Response();
        response.setResponse(pdp.respond(request, lines));
        Element trace = pdp.trace(lines, transactionId);
        // The container is searched by SOAPUtility with the whole reply and by Aps5WsPDPConnection
        // below it, so both find the one trace element in it.
        Element container = trace.getOwnerDocument().createElementNS(StubPdp.TRACE_NAMESPACE, "t:TraceResult");
        container.appendChild(trace);
        response.setTrace(new TraceAccessQuery3Response.Trace());
        response.getTrace().setAny(container);
        return response;
    }

    /** Answers 401 when the request's Authorization header is not the expected one. */
    private void authenticate() {
        if (authorization == null) {
            return;
        }
        MessageContext message = context.getMessageContext();
        @SuppressWarnings("unchecked")
        Map<String, List<String>> headers =
                (Map<String, List<String>>) message.get(MessageContext.HTTP_REQUEST_HEADERS);
        List<String> given = headers == null ? null : headers.get("Authorization");
        if (given == null || !given.contains(authorization)) {
            message.put(MessageContext.HTTP_RESPONSE_CODE, HttpURLConnection.HTTP_UNAUTHORIZED);
            throw new WebServiceException("Unauthorized");
        }
    }
}
