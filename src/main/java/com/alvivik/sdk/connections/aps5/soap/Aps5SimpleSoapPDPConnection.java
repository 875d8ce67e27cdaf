/*
 * Sends XACML authorization requests to a PDP as SOAP messages over HttpURLConnection and turns
 * the replies into SDK response objects. The public evaluate and evaluateWithTrace entry points
 * take a Request or a PDPRequestBuilder, and the protected *3 methods take a DOM Element. Each
 * entry point serializes its input to text and hands it to one of four private senders. The
 * senders differ in the SOAP header inserted, the SOAPAction name and whether a trace response is
 * extracted, and all of them post through performHTTPReadWrite. The prop field is filled only by
 * initializeLocal, so initialization must run before any evaluation.
 */
package com.alvivik.sdk.connections.aps5.soap;

import com.alvivik.sdk.connections.ConfigurablePDPConnection;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.context.DefaultSDKResponse;
import com.alvivik.sdk.context.PDPRequestBuilder;
import com.alvivik.sdk.context.SDKResponse;
import com.alvivik.sdk.context.SDKResponseWithTrace;
import com.alvivik.sdk.context.XacmlObjectStateException;
import com.alvivik.sdk.context.XacmlRequestBuilder;
import com.alvivik.sdk.utility.SDKLogger;
import com.alvivik.sdk.utility.SOAPUtility;
import com.alvivik.sdk.utility.XMLUtility;
import com.alvivik.xacml.ParsingException;
import com.alvivik.xacml.ctx.RequestCtx;
import com.alvivik.xacml.reqresp.Request;
import com.alvivik.xacml.reqresp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.TransformerException;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;

/**
 * 
 * This class provides methods to initialize and create a PDP connection using HttpUrlConnection.
 * 
 * <p>
 * The special system properties below needs to be set to run the PDP.
 * </p>
 * 
 * <ul>
 * <li><i>-Djavax.net.ssl.keyStoreType</i> --- the type of the key store file</li>
 * <li><i>-Djavax.net.ssl.keyStore</i> --- the key store file location</li>
 * <li><i>-Djavax.net.ssl.keyStorePassword</i> --- the key store file password</li>
 * <li><i>-Djavax.net.ssl.trustStoreType</i> --- the type of the trust store file</li>
 * <li><i>-Djavax.net.ssl.trustStore</i> --- the trust store file location</li>
 * <li><i>-Djavax.net.ssl.trustStorePassword</i> --- the trust store file password</li>
 * </ul>
 * 
 *
 */

// TODO: Rename this class to "Aps5DefaultSamlSoapPDPConnection"
public class Aps5SimpleSoapPDPConnection extends ConfigurablePDPConnection<Aps5SimpleSoapPDPConnectionProperties> {

	/**
	 * Shared message for I/O failures, unparsable SOAP replies and, in the PDPRequestBuilder
	 * overloads, build() failures, so only the wrapped cause tells these apart.
	 */
	private static final String PARSE_RESPONSE_FAILED_ERR_MSG = "Failed to parse the response";
	
	// Notice that this is a "request" into "string" conversion.
	private static final String REQUEST_ELEM_TO_STRING_CONVERSION_ERR_MSG = "Error while converting the request element to String";
	
	/**
	 * Used only by the Element entry points when the DOM element cannot be turned into text.
	 */
	private static final String SERIALIZATION_FAILED_ERR_MSG = "Failed to serialize the request element";
	
	/**
	 * Wraps any exception raised while copying the trust-store settings in initializeLocal.
	 */
	private static final String PDP_CONN_INIT_ERR_MSG = "Error while initializing the PDP Connection";
	
	/**
	 * Raised when prop.getWsUrl() is not a well-formed URL; the URL is rebuilt on every request,
	 * so a bad value shows up at evaluation time rather than during initialization.
	 */
	private static final String WRONG_URL_ERR_MSG = "Wrong URL";
	
	/**
	 * This class's logger.
	 */
	private static SDKLogger LOGGER = new SDKLogger(Aps5SimpleSoapPDPConnection.class);
	
	/**
	 * This class's PDP Connection Properties instance.
	 */
	Aps5SimpleSoapPDPConnectionProperties prop;
	
	/**
	 * No-arg constructor for this class.
	 */
	public Aps5SimpleSoapPDPConnection() {
		// getPdpConnectionProperties in initializeLocal returns an instance of the class passed
		// here.
		super(Aps5SimpleSoapPDPConnectionProperties.class);
	}

	/**
	 * This method initializes the JVM to connect to a particular PDP. 
	 */
	@Override
	protected void initializeLocal() throws PDPConnectionException {
		try {
			// Caches the properties in prop. Every sender and performHTTPReadWrite read the URL,
			// credentials and timeouts from this field, so calling them before initialization
			// dereferences null.
			prop = getPdpConnectionProperties(); 
			
			String truststoreType = prop.getTruststoreType();
			String truststoreLocation = prop.getTruststoreFile();
			String truststorePassword = prop.getTruststorePassword(); 
		
			// Each trust-store value is copied into the javax.net.ssl system properties only when
			// present, so a null keeps any value given on the command line. These properties are
			// global to the JVM, not per connection, and no key-store properties are set here.
			if (truststoreType != null) {
				System.setProperty("javax.net.ssl.trustStoreType", truststoreType);
			}
		
			if (truststoreLocation != null) {
				System.setProperty("javax.net.ssl.trustStore", truststoreLocation);
			}
		
			if (truststorePassword != null) {
				System.setProperty("javax.net.ssl.trustStorePassword", truststorePassword);
			}
			
			LOGGER.info("PDP Connection Initialization was successful");
		} catch (Exception e) {
			throw new PDPConnectionException(PDP_CONN_INIT_ERR_MSG, e);
		}
	}

	@Override
	public SDKResponse evaluate(Request request) throws PDPConnectionException {
		String requestString = null;
		Response response = null;
			
		if (request == null) {
			throw new PDPConnectionException("The XACML request is null ");
		} else {
			// The cast requires every Request passed in to be a RequestCtx; any other
			// implementation fails with ClassCastException. The version read here later picks the
			// SOAPAction.
			int version = ((RequestCtx) request).getXACMLVersion();
			try {
				requestString = XMLUtility.requestToString(request);
			} catch (XacmlObjectStateException e) {
				throw new PDPConnectionException(REQUEST_ELEM_TO_STRING_CONVERSION_ERR_MSG, e);
			}
			response = evaluateRequest(requestString, version);
		}
		
		// Pairs the parsed Response with the connection properties in a DefaultSDKResponse.
		return new DefaultSDKResponse(response, prop);
	}

	@Override
	protected Response evaluateRequest3(Element request) throws PDPConnectionException {	    
		String requestString;
			
		try {
			requestString = XMLUtility.elementToString(request);
		} catch (TransformerException e) {
			throw new PDPConnectionException(SERIALIZATION_FAILED_ERR_MSG, e);
		}
			
		// An Element carries no version here, so it is always sent as XACML 3 and gets the
		// AccessQuery3 action.
		return evaluateRequest(requestString, 3);
	}
	
	/**
	 * This method sends an XACML Request to PDP and returns an XACML decision.
	 * 
	 * @param request An XACML Request as string.
	 * @param version The XACML version of the request.
	 * 
	 * @return The XACML Response.
	 * @throws PDPConnectionException
	 */
	private Response evaluateRequest(String request, int version) throws PDPConnectionException {
		String soapMessage = null;
		
		try {
			// Wraps the XACML text in a SOAP envelope; the whole message, request content
			// included, is logged at debug level.
			soapMessage = SOAPUtility.insertSoapRequestHeaders(request);
			LOGGER.debug(soapMessage);
			
			// Only version 3 maps to AccessQuery3; any other number, such as 2 or 1, falls back to
			// AccessQuery2.
			final String soapAction = version == 3 ? "AccessQuery3" : "AccessQuery2";
			
			// The envelope is encoded as UTF-8, matching the charset declared in the Content-type
			// header set by performHTTPReadWrite.
			String responseString = performHTTPReadWrite(
					                    "POST", 
					                     new URL(prop.getWsUrl()), 
					                     prop.getUsername(),
					                     prop.getPassword(), 
					                     new ByteArrayInputStream(soapMessage.getBytes(StandardCharsets.UTF_8)),
					                     soapAction);
			
			// Parses the reply text into a Response for the same version; ParsingException and
			// XacmlObjectStateException from here are both reported as parse failures.
			return SOAPUtility.extractSOAPResponse(responseString, version);
			
		} catch (MalformedURLException e) {
			throw new PDPConnectionException(WRONG_URL_ERR_MSG, e);
		} catch (IOException e) {
			throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
		} catch (ParsingException e) {
			throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
		} catch (XacmlObjectStateException e) {
			throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
		}
	}

	@Override
	public SDKResponseWithTrace evaluateWithTrace(Request request) throws PDPConnectionException {
		String requestString = null;
				
		if (request == null) {
			throw new PDPConnectionException("The XACML request is null ");
		} else {
			int version = ((RequestCtx) request).getXACMLVersion();
			try {
				requestString = XMLUtility.requestToString(request);
			} catch (XacmlObjectStateException e) {
				throw new PDPConnectionException(REQUEST_ELEM_TO_STRING_CONVERSION_ERR_MSG, e);
			}

			// Unlike evaluate, the trace result from the sender is returned as is, without a
			// DefaultSDKResponse wrapper.
			return evaluateRequestWithTrace(requestString, version);
		}
	}

	@Override
	protected SDKResponseWithTrace evaluateRequestWithTrace3(Element request) throws PDPConnectionException {
		String requestString;
			
		try {
			requestString = XMLUtility.elementToString(request);
		} catch (TransformerException e) {
			throw new PDPConnectionException(SERIALIZATION_FAILED_ERR_MSG, e);
		}
		
		// Like evaluateRequest3, the Element path is always treated as XACML 3, which selects
		// TraceAccessQuery3.
		return evaluateRequestWithTrace(requestString, 3);
	}
	
	private SDKResponseWithTrace evaluateRequestWithTrace(String request, int version) throws PDPConnectionException {
		String soapMessage = null;
		
		try {
			// Uses the trace form of the SOAP header; version 3 selects TraceAccessQuery3 and any
			// other value TraceAccessQuery2.
			soapMessage = SOAPUtility.insertSoapRequestHeadersWithTrace(request);
			LOGGER.debug(soapMessage);
			
			final String soapAction = version == 3 ? "TraceAccessQuery3" : "TraceAccessQuery2";
						
			String responseString = performHTTPReadWrite(
                                        "POST", 
		                                 new URL(prop.getWsUrl()), 
		                                 prop.getUsername(),
                                         prop.getPassword(), 
                                         new ByteArrayInputStream(soapMessage.getBytes(StandardCharsets.UTF_8)),
                                         soapAction);
			
			SDKResponseWithTrace response = null;
			try {
				// extractSOAPResponseWithTrace gets the properties and builds the trace response
				// itself. Its XacmlObjectStateException is caught here because the outer catch
				// list covers only URL, I/O and parsing errors.
				response = SOAPUtility.extractSOAPResponseWithTrace(responseString, prop, version);
			} catch (XacmlObjectStateException e) {
				throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
			}
			
			return response;
		
		} catch (MalformedURLException e) {
			throw new PDPConnectionException(WRONG_URL_ERR_MSG, e);
		} catch (IOException e) {
			throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
		} catch (ParsingException e) {
			throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
		}
	}
	
	/**
	 * Sends an HTTP request (with or without a request body) to a PDP and waits for the corresponding response.
	 * 
	 * @param method HTTP Method
	 * @param url PDP URL
	 * @param username PDP Username
	 * @param password PDP Password
	 * @param body The serialized XACML request
	 * @param soapAction The value of the SOAP action header
	 * @return An HTTP Response from the PDP
	 * @throws IOException
	 * @throws PDPConnectionException
	 */
	protected String performHTTPReadWrite(String method, URL url, String username, String password, InputStream body, String soapAction) throws IOException, PDPConnectionException {
		if(url == null) {
			throw new PDPConnectionException("The URL is invalid. Null was given.");
		}
		
		// Only http and https URLs yield an HttpURLConnection; other schemes such as file: fail
		// this cast.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		
		if(connection == null) {
			throw new PDPConnectionException("The URL is invalid : " + url);
		}
		
		LOGGER.info("HttpURLConnection class: " + connection.getClass().getCanonicalName()); // This way, it is possible to debug the live software by looking into the logs.
		
		connection.setRequestMethod(method);
		
		// Timeout values are millisecond strings trimmed before parsing, so " 5000 " becomes
		// setConnectTimeout(5000). Null or blank keeps the HttpURLConnection default of 0, which
		// waits indefinitely.
		if ((prop.getTimeoutConnect() != null) && (prop.getTimeoutConnect().trim().length() > 0)) {
			connection.setConnectTimeout(Integer.parseInt(prop.getTimeoutConnect().trim()));
		}
		
		if ((prop.getTimeoutRead() != null) && (prop.getTimeoutRead().trim().length() > 0)) {
			connection.setReadTimeout(Integer.parseInt(prop.getTimeoutRead().trim()));
		}
		
		// Builds the Basic credential by joining username and password with a colon and
		// Base64-encoding the result. For example, user and pw give "user:pw" and the header
		// "Basic dXNlcjpwdw==". A null value is concatenated as the text "null", and getBytes()
		// without a charset uses the platform default encoding.
		String encodedCredential = new String(Base64.encodeBase64((username + ':' + password).getBytes()));
		connection.setRequestProperty("Authorization", "Basic " + encodedCredential);
		
		connection.setRequestProperty("Content-type", "text/xml;charset=\"utf-8\"");
		
		LOGGER.debug("SoapAction : " + soapAction);
		// The caller chooses the action from the XACML version and the request variant (plain,
		// trace, transaction or both); the PDP uses it to pick the operation.
		connection.setRequestProperty("Soapaction", soapAction);
		
		connection.setRequestProperty("Accept", "text/xml, multipart/related, text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
	
		// All request headers must be set before this call, because writing the body opens the
		// connection and setRequestProperty fails once it is connected.
		sendXACMLRequest(connection, body);
				
		return receiveXACMLResponse(connection);
	}
 
	/**
	 * Reads a PDP HTTP Response and returns it.
	 * 
	 * @param connection - An already configured instance of the HttpURLConnection.
	 * @return A PDP HTTP Response (as a string).
	 * @throws IOException
	 */
	private static String receiveXACMLResponse(HttpURLConnection connection) throws IOException {    
		// Decodes the body as UTF-8 whatever charset the server names in its Content-Type.
		StringBuffer responseBody = new StringBuffer();
				
		// getInputStream throws IOException for HTTP statuses of 400 and above, so error replies
		// such as SOAP faults never reach response extraction. The connection is closed either way.
		try (Reader responseBodyStream = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			char[] buffer = new char[8192];
			int read = 0;
			
			// Appends up to 8192 chars per pass until read returns -1; an empty body yields an
			// empty string.
			while ((read = responseBodyStream.read(buffer)) != -1) {
				responseBody.append(buffer, 0, read);
			}
		} finally {
			connection.disconnect();
		}
		LOGGER.info("Got response");
				
		String header = null;
		String headerValue = null;
		// Logs the response headers by index until getHeaderField returns null; index 0 is
		// normally the status line, whose key is null, so only its value is logged.
		for (int index = 0; null != (headerValue = connection.getHeaderField(index)); index++) {
			header = connection.getHeaderFieldKey(index);
			if (header == null) {
				LOGGER.debug(headerValue);
			} else {
				LOGGER.debug(header + ": " + headerValue);
			}
		}
				
		LOGGER.debug(responseBody.toString());

		// Returns the raw SOAP text; the calling sender parses it with SOAPUtility.
		return responseBody.toString();
	}
	
	/**
	 * Sends a PDP HTTP Request.
	 * 
	 * @param connection - An already configured instance of the HttpURLConnection.
	 * @param body - PDP HTTP Request body, if exists.
	 * @throws IOException
	 */
	private static void sendXACMLRequest(HttpURLConnection connection, InputStream body) throws IOException {
		byte[] buffer = new byte[8192];
		int read = 0;
		
		// With a null body only connect() runs and nothing is written. setDoOutput must come
		// before getOutputStream, which itself opens the connection, so the later connect() then
		// has no further effect.
		if (null != body) {
			connection.setDoOutput(true);
			OutputStream output = connection.getOutputStream();
							
			while ((read = body.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			// Closing the stream ends the request body; the reply is read afterwards in
			// receiveXACMLResponse.
			output.close();
		}
					
		connection.connect();
		
		LOGGER.info("Request Sent");
	}
	
	@Override
	public SDKResponse evaluate(Request request, String transactionId) throws PDPConnectionException {
		String requestString = null;
		Response response = null;
			
		if (request == null) {
			throw new PDPConnectionException("The XACML request is null ");
		} else {
			int version = ((RequestCtx) request).getXACMLVersion();
			try {
				requestString = XMLUtility.requestToString(request);
			} catch (XacmlObjectStateException e) {
				throw new PDPConnectionException(REQUEST_ELEM_TO_STRING_CONVERSION_ERR_MSG, e);
			}
			// Same checks and serialization as evaluate(Request); only the sender differs,
			// carrying the transaction ID.
			response = evaluateRequest(requestString, version, transactionId);
		}
			
		return new DefaultSDKResponse(response, prop);
	}

	@Override
	protected Response evaluateRequest3(Element request, String transactionId) throws PDPConnectionException {	    
		String requestString;
			
		try {
			requestString = XMLUtility.elementToString(request);
		} catch (TransformerException e) {
			throw new PDPConnectionException(SERIALIZATION_FAILED_ERR_MSG, e);
		}

		// Always XACML 3, so the action becomes TransactionAccessQuery3.
		return evaluateRequest(requestString, 3, transactionId);
	}
	
	private Response evaluateRequest(String request, int version, String transactionId) throws PDPConnectionException {
		String soapMessage = null;
			
		try {
			// SOAPUtility embeds the transaction ID in the SOAP headers; version 3 maps to
			// TransactionAccessQuery3 and any other value to TransactionAccessQuery2.
			soapMessage = SOAPUtility.insertSoapRequestHeadersTransaction(request, transactionId);
			LOGGER.debug(soapMessage);
	        
			final String soapAction = version == 3 ? "TransactionAccessQuery3" : "TransactionAccessQuery2";
	        
			String responseString = performHTTPReadWrite(
										"POST", 
										new URL(prop.getWsUrl()), 
										prop.getUsername(),
										prop.getPassword(), 
										new ByteArrayInputStream(soapMessage.getBytes(StandardCharsets.UTF_8)),
										soapAction);
			
			// Parsed just like the plain path; the transaction ID affects only the outgoing header
			// and the action name.
			return SOAPUtility.extractSOAPResponse(responseString, version);
			
		} catch (MalformedURLException e) {
			throw new PDPConnectionException(WRONG_URL_ERR_MSG, e);
		} catch (IOException e) {
			throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
		} catch (ParsingException e) {
			throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
		} catch (XacmlObjectStateException e) {
			throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
		}
	}
	
	@Override
	public SDKResponseWithTrace evaluateWithTrace(Request request, String transactionId) throws PDPConnectionException {
		String requestString = null;
				
		if (request == null) {
			throw new PDPConnectionException("The XACML request is null ");
		} else {
			int version = ((RequestCtx) request).getXACMLVersion();
			try {
				requestString = XMLUtility.requestToString(request);
			} catch (XacmlObjectStateException e) {
				throw new PDPConnectionException(REQUEST_ELEM_TO_STRING_CONVERSION_ERR_MSG, e);
			}

			// Returns the trace result directly, as in the overload without a transaction ID.
			return evaluateRequestWithTrace(requestString, version, transactionId);
		}
	}

	@Override
	protected SDKResponseWithTrace evaluateRequestWithTrace3(Element request, String transactionId) throws PDPConnectionException {
		String requestString;
			
		try {
			requestString = XMLUtility.elementToString(request);
		} catch (TransformerException e) {
			throw new PDPConnectionException(SERIALIZATION_FAILED_ERR_MSG, e);
		}
		
		return evaluateRequestWithTrace(requestString, 3, transactionId);
	}
	
	private SDKResponseWithTrace evaluateRequestWithTrace(String request, int version, String transactionId) throws PDPConnectionException {
		String soapMessage = null;
		
		try {
			// Uses the header that carries both the trace request and the transaction ID; the
			// actions are TransactionTraceAccessQuery3 for version 3 and
			// TransactionTraceAccessQuery2 otherwise.
			soapMessage = SOAPUtility.insertSoapRequestHeadersWithTransactionTrace(request, transactionId);
			LOGGER.debug(soapMessage);
			
			final String soapAction = version == 3 ? "TransactionTraceAccessQuery3" : "TransactionTraceAccessQuery2";
			
			String responseString = performHTTPReadWrite(
									"POST", 
									new URL(prop.getWsUrl()), 
									prop.getUsername(),
									prop.getPassword(), 
									new ByteArrayInputStream(soapMessage.getBytes(StandardCharsets.UTF_8)),
									soapAction);
			
			SDKResponseWithTrace response = null;
			try {
				// The reply is parsed as a trace response in the same way as
				// evaluateRequestWithTrace without a transaction ID.
				response = SOAPUtility.extractSOAPResponseWithTrace(responseString, prop, version);
			} catch (XacmlObjectStateException e) {
				throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
			}
			
			return response;
		
		} catch (MalformedURLException e) {
			throw new PDPConnectionException(WRONG_URL_ERR_MSG, e);
		} catch (IOException e) {
			throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
		} catch (ParsingException e) {
			throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
		}
	}
	
	@Override
	public PDPRequestBuilder getBuilder() {
		// Returns a new XacmlRequestBuilder on each call; the builder overloads of evaluate narrow
		// their argument to this type.
		return new XacmlRequestBuilder();
	}

	@Override
	public SDKResponse evaluate(PDPRequestBuilder requestBuilder) throws PDPConnectionException {
		if (requestBuilder == null) {
			throw new PDPConnectionException("The XACML request is null ");
		} else {
			// The inherited narrowToSpecificBuildableRequestBuilder turns the generic builder into
			// an XacmlRequestBuilder before build() is called.
			XacmlRequestBuilder specialisedRequestBuilder = 
					narrowToSpecificBuildableRequestBuilder(requestBuilder, XacmlRequestBuilder.class);

			Request request = null;
			try {
				request = specialisedRequestBuilder.build();
			} catch (XacmlObjectStateException e) {
				// A build failure is reported with the parse-failure message. The built Request
				// then goes through evaluate(Request), including its null check and RequestCtx
				// cast.
				throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
			}

			return evaluate(request);
		}
	}

	@Override
	public SDKResponse evaluate(PDPRequestBuilder requestBuilder, String transactionId) throws PDPConnectionException {
		if (requestBuilder == null) {
			throw new PDPConnectionException("The XACML request is null ");
		} else {
			XacmlRequestBuilder specialisedRequestBuilder = 
					narrowToSpecificBuildableRequestBuilder(requestBuilder, XacmlRequestBuilder.class);

			Request request = null;
			try {
				request = specialisedRequestBuilder.build();
			} catch (XacmlObjectStateException e) {
				throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
			}

			// Delegates to the transaction overload, so the same transaction ID reaches the SOAP
			// header.
			return evaluate(request, transactionId);
		}
	}

	@Override
	public SDKResponseWithTrace evaluateWithTrace(PDPRequestBuilder requestBuilder) throws PDPConnectionException {
		if (requestBuilder == null) {
			throw new PDPConnectionException("The XACML request is null ");
		} else {
			XacmlRequestBuilder specialisedRequestBuilder = 
					narrowToSpecificBuildableRequestBuilder(requestBuilder, XacmlRequestBuilder.class);

			Request request = null;
			try {
				request = specialisedRequestBuilder.build();
			} catch (XacmlObjectStateException e) {
				throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
			}

			// The built request takes the trace path, so the result carries trace data.
			return evaluateWithTrace(request);
		}
	}

	@Override
	public SDKResponseWithTrace evaluateWithTrace(PDPRequestBuilder requestBuilder, String transactionId) throws PDPConnectionException {
		if (requestBuilder == null) {
			throw new PDPConnectionException("The XACML request is null ");
		} else {
			XacmlRequestBuilder specialisedRequestBuilder = 
					narrowToSpecificBuildableRequestBuilder(requestBuilder, XacmlRequestBuilder.class);

			Request request = null;
			try {
				request = specialisedRequestBuilder.build();
			} catch (XacmlObjectStateException e) {
				throw new PDPConnectionException(PARSE_RESPONSE_FAILED_ERR_MSG, e);
			}

			// Combines both variants: the request is built here, then sent with trace and
			// transaction ID.
			return evaluateWithTrace(request, transactionId);
		}
	}
}
