/*
 * Sends ARQSQL requests to a remote SOAP service through JAX-WS and returns the SQL string the
 * service produces. initializeLocal builds the service port from the validated properties: it sets
 * JVM-wide truststore settings, loads the WSDL from the classpath or else from the configured URL,
 * then puts the endpoint, basic-auth credentials and timeouts into the port's request context.
 * evaluate uses that port, so initialize must run first. It converts the SDK request into the
 * generated web-service request, calls the service, and turns service faults into ArqException.
 */
package com.alvivik.sdk.arq.sql.connections.aps5.ws;

import com.alvivik.arq.sql.request.v1.AttributeMap;
import com.alvivik.arq.sql.service.v1.ArqSqlFault;
import com.alvivik.arq.sql.service.v1.ArqSqlPortType;
import com.alvivik.arq.sql.service.v1.ArqSqlService;
import com.alvivik.sdk.arq.connections.ArqException;
import com.alvivik.sdk.arq.context.ARQPDPDecision;
import com.alvivik.sdk.arq.context.NamedAttribute;
import com.alvivik.sdk.arq.sql.connections.ConfigurableArqSqlConnection;
import com.alvivik.sdk.arq.sql.context.ArqSqlRequest;
import com.alvivik.sdk.arq.sql.context.ArqSqlResponse;
import com.alvivik.sdk.utility.SDKLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

public class Aps5WsArqSqlConnection extends ConfigurableArqSqlConnection<Aps5WsArqSqlConnectionProperties> {

    private static SDKLogger logger = new SDKLogger(Aps5WsArqSqlConnection.class);
    protected ArqSqlPortType port;
    /**
     * Filled from the inherited properties in initializeLocal and null until then.
     */
    protected Aps5WsArqSqlConnectionProperties properties;
    /**
     * Timeout keys read by different JAX-WS runtimes; each configured timeout is written under
     * every key of its kind, so it takes effect whichever runtime serves the port.
     */
    private static final String REQUEST_TIMEOUT="com.sun.xml.ws.request.timeout";
    private static final String CONNECT_TIMEOUT="com.sun.xml.ws.connect.timeout";
    private static final String INTERNAL_REQUEST_TIMEOUT="com.sun.xml.internal.ws.request.timeout";
    private static final String INTERNAL_CONNECT_TIMEOUT="com.sun.xml.internal.ws.connect.timeout";
    private static final String JAVAX_REQUEST_TIMEOUT="javax.xml.ws.client.receiveTimeout";
    private static final String JAVAX_CONNECT_TIMEOUT="javax.xml.ws.client.connectionTimeout";
    
    /**
     * Passes its own properties type to the base, which exposes it through
     * getConnectionPropertiesClass.
     */
    public Aps5WsArqSqlConnection() {
        super(Aps5WsArqSqlConnectionProperties.class);
    }

    @Override
    public void initializeLocal() throws ArqException {

        properties = this.getArqConnectionProperties();
        
        String url = properties.getWsUrl();
        String username = properties.getUsername();
        String password = properties.getPassword();
        String namespace = properties.getNamespace();
        String serviceName = properties.getServiceName();

        String truststoreType = properties.getTruststoreType();
        String truststoreLocation = properties.getTruststoreFile();
        String truststorePassword = properties.getTruststorePassword();
        // Set system properties when truststore type/location/password are set.

        if (truststoreType != null) {
            // These are JVM-wide system properties, so they reach every SSL connection in the
            // process, and a later connection with other values overwrites them; a null value
            // leaves any existing setting in place.
            System.setProperty("javax.net.ssl.trustStoreType", truststoreType);
        }
        if (truststoreLocation != null) {
            System.setProperty("javax.net.ssl.trustStore", truststoreLocation);
        }
        if (truststorePassword != null) {
            System.setProperty("javax.net.ssl.trustStorePassword", truststorePassword);
        }
        
        ArqSqlService arqCore = null;
        // This qualified name must match a service declared in the WSDL loaded below, or the
        // service constructor cannot find it.
        QName qname = new QName(namespace, serviceName);
        String wsdlFile = "/arqSql/ArqSql-v1.wsdl";
        // A leading slash makes getResource resolve from the classpath root; it returns null when
        // the file is absent, which selects the remote branch.
        URL wsdlFileUrl = getClass().getResource(wsdlFile);

        if(wsdlFileUrl != null) {
            // Prefer the WSDL bundled on the classpath over the remote one
            logger.info("Found local WSDL bundled on classpath");
            arqCore = new ArqSqlService(wsdlFileUrl, qname);
        } else {
            try {
                // Without a bundled copy, the WSDL is read from the service URL itself; a string
                // with no known protocol becomes an ArqException that keeps the cause.
                URL wsdlLocation = new URL(url);
                arqCore = new ArqSqlService(wsdlLocation, qname);
            } catch (MalformedURLException e) {
                throw new ArqException(properties.getWsUrl() + " is not valid. " + e.getMessage(), e);
            }
        }
        port = arqCore.getArqSqlPort();

        // JAX-WS ports implement BindingProvider, so the cast holds; entries in this map apply to
        // every later call made through this port.
        Map<String, Object> ctxt = ((BindingProvider) port).getRequestContext();

        // A password is sent only together with a username; a password with no username is
        // ignored.
        if (username != null) {
            logger.debug("Setting HTTP Basic auth headers using JAXWS API");
            ctxt.put(BindingProvider.USERNAME_PROPERTY, username);
            ctxt.put(BindingProvider.PASSWORD_PROPERTY, password);
        }

        // Set explicitly so calls go to the configured URL even when the bundled WSDL names
        // another address.
        ctxt.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);

        // Blank or missing values leave the runtime defaults; otherwise the trimmed text is parsed
        // as an int, so " 5000 " becomes 5000, while a non-numeric value throws
        // NumberFormatException instead of ArqException.
        if (properties.getTimeoutConnect() != null
                && properties.getTimeoutConnect().trim().length() > 0) {
            ctxt.put(CONNECT_TIMEOUT, Integer.parseInt(properties.getTimeoutConnect().trim()));
            ctxt.put(INTERNAL_CONNECT_TIMEOUT, Integer.parseInt(properties.getTimeoutConnect().trim()));
            ctxt.put(JAVAX_CONNECT_TIMEOUT, Integer.parseInt(properties.getTimeoutConnect().trim()));
        }
        if (properties.getTimeoutRead() != null
                && properties.getTimeoutRead().trim().length() > 0) {
            ctxt.put(REQUEST_TIMEOUT, Integer.parseInt(properties.getTimeoutRead().trim()));
            ctxt.put(INTERNAL_REQUEST_TIMEOUT, Integer.parseInt(properties.getTimeoutRead().trim()));
            ctxt.put(JAVAX_REQUEST_TIMEOUT, Integer.parseInt(properties.getTimeoutRead().trim()));

        }

        logger.info("Arq Connection was initialized successfully.");
    }

    @Override
    public ArqSqlResponse evaluate(ArqSqlRequest request) throws ArqException {
        // The port is null until initializeLocal has run.
        com.alvivik.arq.sql.request.v1.ArqSqlRequest arqSqlRequest = getArqSqlRequestWsObject(request);
        String sqlQuery;
        try {
            sqlQuery = port.evaluate(arqSqlRequest);
            
        } catch (ArqSqlFault e) {
            // Wrapping the fault means callers handle only ArqException; it is logged here as well
            // as thrown.
            ArqException ae=new ArqException(e.getMessage(), e);
            logger.error(ae.getMessage(), ae);
            throw ae;
        }
        return new ArqSqlResponse(sqlQuery);
    }

    /**
     * Creates both attribute maps first, so their entry lists exist for the helpers below to fill.
     */
    private com.alvivik.arq.sql.request.v1.ArqSqlRequest getArqSqlRequestWsObject(ArqSqlRequest arqSqlRequest) {
        com.alvivik.arq.sql.request.v1.ArqSqlRequest requestWebServiceObject = new com.alvivik.arq.sql.request.v1.ArqSqlRequest();
        requestWebServiceObject.setWhereMap(new AttributeMap());
        requestWebServiceObject.setProvidedMap(new AttributeMap());

        requestWebServiceObject.setExcludeIndet(arqSqlRequest.isExcludeIndet());
        requestWebServiceObject.setSqlDialect(arqSqlRequest.getDialect());
        requestWebServiceObject.setTransactionId(arqSqlRequest.getTransactionId());

        // Fill the live list of decisions
        List<String> pdpDecisions = requestWebServiceObject.getPdpDecisions();
        // The getter returns the request's own list, so adding to it fills the request; decisions
        // keep the order the SDK request gives them.
        for (ARQPDPDecision pdpDecision : arqSqlRequest.getDecisions()) {
            pdpDecisions.add(pdpDecision.getDecisionString());
        }

        // Transformer
        // Map<NamedAttribute, List<String>> to AttributeMap.
        addLocalAttributeMap(arqSqlRequest.getWhereMap(), requestWebServiceObject.getWhereMap().getEntries());

        addLocalAttributeMap(arqSqlRequest.getProvidedMap(), requestWebServiceObject.getProvidedMap().getEntries());

        addSelectAttributes(arqSqlRequest.getSelectAttributes(), requestWebServiceObject.getSelectAttributes());

        return requestWebServiceObject;
    }

    /**
     * Each key's category, id, datatype and issuer are copied into a new generated NamedAttribute,
     * and all of its values go into one entry, in list order; an empty map adds no entries.
     */
    private void addLocalAttributeMap(Map<NamedAttribute, List<String>> requestAttributeMap,
            List<AttributeMap.Entry> attirbuteMapWebServiceObject) {

        for (Map.Entry<NamedAttribute, List<String>> requestAttributeEntry : requestAttributeMap.entrySet()) {
            // NamedAttributeWS
            com.alvivik.arq.sql.request.v1.NamedAttribute key = new com.alvivik.arq.sql.request.v1.NamedAttribute();
            NamedAttribute attribute = requestAttributeEntry.getKey();
            key.setCategory(attribute.getCategory());
            key.setAttributeId(attribute.getAttributeId());
            key.setDatatype(attribute.getDatatype());
            key.setIssuer(attribute.getIssuer());

            AttributeMap.Entry entry = new AttributeMap.Entry();
            entry.setKey(key);
            // A null value list for a key makes addAll throw NullPointerException.
            entry.getValues().addAll(requestAttributeEntry.getValue());

            attirbuteMapWebServiceObject.add(entry);
        }
    }

    /**
     * The output order follows the set's iteration order, and attributes the set treats as equal
     * appear only once.
     */
    private void addSelectAttributes(Set<NamedAttribute> selectAttributeList,
            List<com.alvivik.arq.sql.request.v1.NamedAttribute> selectAttributeListWebServiceObject) {
        // Set<NamedAttribute> to List<NamedAttributeWS>
        for (NamedAttribute localSelectAttribute : selectAttributeList) {

            com.alvivik.arq.sql.request.v1.NamedAttribute selectAttribute = new com.alvivik.arq.sql.request.v1.NamedAttribute();
            selectAttribute.setCategory(localSelectAttribute.getCategory());
            selectAttribute.setAttributeId(localSelectAttribute.getAttributeId());
            selectAttribute.setDatatype(localSelectAttribute.getDatatype());
            selectAttribute.setIssuer(localSelectAttribute.getIssuer());

            selectAttributeListWebServiceObject.add(selectAttribute);
        }
    }
}
