/*
 * Calls a PDP web service through a JAX-WS client port. initializeLocal must run first. It reads
 * Aps5WsPDPConnectionProperties, copies the truststore settings into JVM system properties, builds
 * the service from a classpath WSDL or the configured URL, and stores the port with its
 * credentials, endpoint and timeouts. The four evaluate methods share that port: each wraps the
 * XML request in a query object, optionally tagged with a transaction id, and sends it. A trace
 * call also pulls out a trace element. Every failure is logged and rethrown as
 * PDPConnectionException.
 */
package com.alvivik.sdk.connections.aps5.ws;

import com.alvivik.delegent.pdpsimple.v5.DelegentPDP;
import com.alvivik.delegent.pdpsimple.v5.DelegentPDPPortType;
import com.alvivik.delegent.pdpsimple.v5.accessquery3.AccessQuery3;
import com.alvivik.delegent.pdpsimple.v5.accessquery3.AccessQuery3Response;
import com.alvivik.delegent.pdpsimple.v5.traceaccessquery3.TraceAccessQuery3;
import com.alvivik.delegent.pdpsimple.v5.traceaccessquery3.TraceAccessQuery3Response;
import com.alvivik.delegent.pdpsimple.v5.transactionaccessquery3.TransactionAccessQuery3;
import com.alvivik.delegent.pdpsimple.v5.transactiontraceaccessquery3.TransactionTraceAccessQuery3;
import com.alvivik.sdk.connections.ConfigurablePDPConnection;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.context.SDKResponseWithTrace;
import com.alvivik.sdk.utility.SDKLogger;
import com.alvivik.sdk.utility.XMLUtility;
import com.alvivik.xacml.ctx.ResponseCtx;
import com.alvivik.xacml.reqresp.Response;

import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Aps5WsPDPConnection extends
		ConfigurablePDPConnection<Aps5WsPDPConnectionProperties> {
	private static SDKLogger logger = new SDKLogger(Aps5WsPDPConnection.class);

	// Timeout property names for the different JAX-WS implementations.
	private static final String REQUEST_TIMEOUT = "com.sun.xml.ws.request.timeout";
	private static final String CONNECT_TIMEOUT = "com.sun.xml.ws.connect.timeout";
	private static final String INTERNAL_REQUEST_TIMEOUT = "com.sun.xml.internal.ws.request.timeout";
	private static final String INTERNAL_CONNECT_TIMEOUT = "com.sun.xml.internal.ws.connect.timeout";
	/**
	 * initializeLocal writes each configured timeout under all three of these name families.
	 */
	private static final String JAVAX_REQUEST_TIMEOUT = "javax.xml.ws.client.receiveTimeout";
	private static final String JAVAX_CONNECT_TIMEOUT = "javax.xml.ws.client.connectionTimeout";

	/**
	 * Assigned by initializeLocal; the evaluate methods call it without a null check, so they rely
	 * on initialization having succeeded.
	 */
	protected DelegentPDPPortType port;

	@SuppressWarnings("unchecked")
	public Aps5WsPDPConnection() {
		super(Aps5WsPDPConnectionProperties.class);
	}

	@Override
	protected void initializeLocal() throws PDPConnectionException {
		try {
			Aps5WsPDPConnectionProperties prop = this
					.getPdpConnectionProperties();
			String url = prop.getWsUrl();
			String username = prop.getUsername();
			String password = prop.getPassword();
			String namespace = prop.getNamespace();
			String serviceName = prop.getServiceName();

			String truststoreType = prop.getTruststoreType();
			String truststoreLocation = prop.getTruststoreFile();
			String truststorePassword = prop.getTruststorePassword();

			// System properties are process-wide, so these values are visible to the whole JVM,
			// not only to this connection. A null value leaves any existing setting in place. They
			// are set before the service is built because building it can fetch the WSDL from an
			// https URL.
			if (truststoreType != null) {
				System.setProperty("javax.net.ssl.trustStoreType",
						truststoreType);
			}
			if (truststoreLocation != null) {
				System.setProperty("javax.net.ssl.trustStore",
						truststoreLocation);
			}
			if (truststorePassword != null) {
				System.setProperty("javax.net.ssl.trustStorePassword",
						truststorePassword);
			}

			DelegentPDP pdp = null;
			QName qname = new QName(namespace, serviceName);
			String wsdlFile = "/DelegentPDP.wsdl";
			// A WSDL bundled at the classpath root takes precedence. The configured URL is read as
			// a WSDL only when no such resource exists.
			URL wsdlFileUrl = this.getClass().getResource(wsdlFile);
			if (null != wsdlFileUrl) {
				logger.info("Found local WSDL bundled on classpath");
				pdp = new DelegentPDP(wsdlFileUrl, qname);
			} else {
				// A null or malformed url throws here, and the catch below wraps the error.
				URL wsdlLocation = new URL(url);
				pdp = new DelegentPDP(wsdlLocation, qname);
			}
			port = pdp.getDelegentPDPPort();

			// The request context belongs to this port, so entries put here apply to every later
			// call made through it.
			Map<String, Object> ctxt = ((BindingProvider) port)
					.getRequestContext();
			// Credentials are set only when a username is present. A username with no password
			// still stores null as the password.
			if (username != null) {
				logger.debug("Setting HTTP Basic auth headers using JAXWS API");
				ctxt.put(BindingProvider.USERNAME_PROPERTY, username);
				ctxt.put(BindingProvider.PASSWORD_PROPERTY, password);
			}
			// The endpoint is always forced to the configured URL, so calls go there even when the
			// bundled WSDL names another address.
			ctxt.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);

			// A missing or blank timeout is skipped and the runtime default applies. A value such
			// as " 5000 " is trimmed and stored as Integer 5000. A non-numeric value throws
			// NumberFormatException, which makes initialization fail.
			if (null != prop.getTimeoutConnect()
					&& prop.getTimeoutConnect().trim().length() > 0)

			{
				ctxt.put(CONNECT_TIMEOUT,
						Integer.parseInt(prop.getTimeoutConnect().trim()));
				ctxt.put(INTERNAL_CONNECT_TIMEOUT,
						Integer.parseInt(prop.getTimeoutConnect().trim()));
				ctxt.put(JAVAX_CONNECT_TIMEOUT,
						Integer.parseInt(prop.getTimeoutConnect().trim()));
			}

			// The read timeout follows the same rules, stored under the request-timeout names.
			if (null != prop.getTimeoutRead()
					&& prop.getTimeoutRead().trim().length() > 0)

			{
				ctxt.put(REQUEST_TIMEOUT,
						Integer.parseInt(prop.getTimeoutRead().trim()));
				ctxt.put(INTERNAL_REQUEST_TIMEOUT,
						Integer.parseInt(prop.getTimeoutRead().trim()));
				ctxt.put(JAVAX_REQUEST_TIMEOUT,
						Integer.parseInt(prop.getTimeoutRead().trim()));
			}

			logger.info("PDP Connection was initialized successfully.");
		} catch (Exception e) {
			// Every exception, including the URL and number parsing errors above, reaches callers
			// as PDPConnectionException with the original as its cause.
			PDPConnectionException p = new PDPConnectionException(
					"Error while initializing the PDP Connection", e);
			logger.error(p.getMessage(), p);
			throw p;
		}
	}

	@Override
	protected Response evaluateRequest3(Element request)
			throws PDPConnectionException {
		try {
			// The element is serialized only when debug logging is on, so the conversion costs
			// nothing otherwise.
			if (logger.isDebugEnabled())
				logger.debug(XMLUtility.elementToString(request));
			AccessQuery3 query = new AccessQuery3();
			query.setRequest(request);
			// Blocking SOAP call. The returned element is turned into a Response together with the
			// base class request defaults.
			AccessQuery3Response response = port.accessQuery3(query);
			if (logger.isDebugEnabled())
				logger.debug(XMLUtility.elementToString(response.getResponse()));
			return ResponseCtx.getInstance(response.getResponse(),
					this.getRequestDefaults3());
		} catch (Exception e) {
			PDPConnectionException p = new PDPConnectionException(
					"Error while evaluating the request", e);
			logger.error(p.getMessage(), p);
			throw p;
		}
	}

	@Override
	protected SDKResponseWithTrace evaluateRequestWithTrace3(Element request)
			throws PDPConnectionException {
		try {
			if (logger.isDebugEnabled())
				logger.debug(XMLUtility.elementToString(request));
			TraceAccessQuery3 query = new TraceAccessQuery3();
			query.setRequest(request);
			TraceAccessQuery3Response responseAndTrace = port
					.traceAccessQuery3(query);

			Element resp = responseAndTrace.getResponse();

			Element trace = null;
			NodeList nodeList = null;
			// The trace is optional. It is taken only when the trace wrapper has content and
			// exactly one element matches the configured trace namespace and name; zero or several
			// matches leave it null.
			if (responseAndTrace.getTrace() != null
					&& responseAndTrace.getTrace().getAny() != null) {
				nodeList = responseAndTrace
						.getTrace()
						.getAny()
						.getElementsByTagNameNS(
								this.getPdpConnectionProperties()
										.getTraceNameSpace(),
								this.getPdpConnectionProperties()
										.getTraceElementName());
				if (nodeList != null && nodeList.getLength() == 1
						&& nodeList.item(0) instanceof Element) {
					trace = (Element) nodeList.item(0);
				}
			}

			// A missing trace is logged as an error but does not stop the call; the response is
			// still packed with a null trace.
			if (trace == null) {
				logger.error("PDP failed to trace the request");
			}

			if (logger.isDebugEnabled()) {
				logger.debug(XMLUtility.elementToString(resp));
				logger.debug(XMLUtility.elementToString(trace));
			}

			return packResponseWithTrace(resp, trace,
					this.getRequestDefaults3());
		} catch (Exception e) {
			PDPConnectionException p = new PDPConnectionException(
					"Error while evaluating the request", e);
			logger.error(p.getMessage(), p);
			throw p;
		}
	}

	@Override
	protected SDKResponseWithTrace evaluateRequestWithTrace3(Element request,
			String transactionId) throws PDPConnectionException {
		try {
			if (logger.isDebugEnabled())
				logger.debug(XMLUtility.elementToString(request));
			// Same flow as the trace method above, except that the transaction id is sent with the
			// query; the reply has the same type and is unpacked the same way.
			TransactionTraceAccessQuery3 query = new TransactionTraceAccessQuery3();
			query.setRequest(request);
			query.setTransactionId(transactionId);
			TraceAccessQuery3Response responseAndTrace = port
					.transactionTraceAccessQuery3(query);

			Element resp = responseAndTrace.getResponse();

			Element trace = null;
			NodeList nodeList = null;
			if (responseAndTrace.getTrace() != null
					&& responseAndTrace.getTrace().getAny() != null) {
				nodeList = responseAndTrace
						.getTrace()
						.getAny()
						.getElementsByTagNameNS(
								this.getPdpConnectionProperties()
										.getTraceNameSpace(),
								this.getPdpConnectionProperties()
										.getTraceElementName());
				// The same rule applies here: only a single matching element is accepted as the
				// trace.
				if (nodeList != null && nodeList.getLength() == 1
						&& nodeList.item(0) instanceof Element) {
					trace = (Element) nodeList.item(0);
				}
			}

			if (trace == null) {
				logger.error("PDP failed to trace the request");
			}

			if (logger.isDebugEnabled()) {
				logger.debug(XMLUtility.elementToString(resp));
				logger.debug(XMLUtility.elementToString(trace));
			}

			return packResponseWithTrace(resp, trace,
					this.getRequestDefaults3());
		} catch (Exception e) {
			PDPConnectionException p = new PDPConnectionException(
					"Error while evaluating the request", e);
			logger.error(p.getMessage(), p);
			throw p;
		}
	}

	@Override
	protected Response evaluateRequest3(Element request, String transactionId)
			throws PDPConnectionException {
		try {
			if (logger.isDebugEnabled())
				logger.debug(XMLUtility.elementToString(request));
			// Transaction variant of evaluateRequest3. The id travels inside the query, and the
			// reply is an AccessQuery3Response handled exactly like the plain call.
			TransactionAccessQuery3 query = new TransactionAccessQuery3();
			query.setRequest(request);
			query.setTransactionId(transactionId);
			AccessQuery3Response response = port.transactionAccessQuery3(query);
			if (logger.isDebugEnabled())
				logger.debug(XMLUtility.elementToString(response.getResponse()));
			return ResponseCtx.getInstance(response.getResponse(),
					this.getRequestDefaults3());
		} catch (Exception e) {
			PDPConnectionException p = new PDPConnectionException(
					"Error while evaluating the request", e);
			logger.error(p.getMessage(), p);
			throw p;
		}
	}
}
