/*
 * Wraps an XACML request string in a SOAP 1.1 envelope for one of four PDP query operations
 * (plain, traced, transactional and traced transactional), and parses the PDP's SOAP reply back
 * into an XACML Response. The builders work by plain text concatenation: a fixed prefix opens
 * Envelope, Body and the operation element, then the caller's request is appended verbatim, then
 * the transactional variants add a transactionId element, and the matching closing tags finish the
 * string. The parsers turn the reply into a DOM, pick the XACML namespace from the request version
 * and hand the first Response element to ResponseCtx. The traced parser also pulls out one trace
 * element whose name and namespace come from the connection properties.
 */
package com.alvivik.sdk.utility;

import com.alvivik.sdk.connections.properties.PDPConnectionProperties;
import com.alvivik.sdk.context.DefaultSDKResponse;
import com.alvivik.sdk.context.DefaultSDKResponseWithTrace;
import com.alvivik.sdk.context.SDKResponseWithTrace;
import com.alvivik.sdk.context.XacmlObjectStateException;
import com.alvivik.xacml.ParsingException;
import com.alvivik.xacml.ctx.RequestDefaults;
import com.alvivik.xacml.ctx.ResponseCtx;
import com.alvivik.xacml.reqresp.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every member is static, and no state is shared between calls apart from the logger.
 */
public class SOAPUtility {

	/**
	 * Each builder logs the complete envelope at debug level, so request content and transaction
	 * ids appear in the log whenever debug is enabled.
	 */
	protected static SDKLogger logger = new SDKLogger(SOAPUtility.class);

	/**
	 * Operation namespace URIs, each equal to the ns2 or ns5 binding declared for that operation
	 * in the matching envelope prefix below.
	 */
	private static final String NS_TRACE_QUERY_3 = "http://alvivik.com/delegent/pdpsimple/v5/TraceAccessQuery3";
	private static final String NS_TRACE_QUERY_3_T = "http://alvivik.com/delegent/pdpsimple/v5/TransactionTraceAccessQuery3";
	private static final String NS_QUERY_3 = "http://alvivik.com/delegent/pdpsimple/v5/AccessQuery3";
	private static final String NS_QUERY_3_T = "http://alvivik.com/delegent/pdpsimple/v5/TransactionAccessQuery3";


	/**
	 * Prefix for the traced query. The operation element is left open so that the request text
	 * appended after it becomes its content, with the default namespace and the ns2 to ns9
	 * bindings in scope for that content.
	 */
	private static final String soapTraceQueryStart_3 = new StringBuilder()
			.append("<?xml version=\"1.0\" ?>")
			.append("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">")
			.append("<S:Body>")

			.append("<ns2:TraceAccessQuery3 ")
			.append("xmlns=\"http://alvivik.com/delegent/pdpsimple/v5/InvalidateAttributeCache\" ")
			.append("xmlns:ns2=\"http://alvivik.com/delegent/pdpsimple/v5/TraceAccessQuery3\" ")
			.append("xmlns:ns3=\"http://alvivik.com/delegent/pdpsimple/v5/TraceAccessQuery2\" ")
			.append("xmlns:ns4=\"http://alvivik.com/delegent/pdpsimple/v5/AccessQuery2\" ")
			.append("xmlns:ns5=\"http://alvivik.com/delegent/pdpsimple/v5/AccessQuery3\" ")
			.append("xmlns:ns6=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\" ")
			.append("xmlns:ns7=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" ")
			.append("xmlns:ns8=\"urn:oasis:names:tc:xacml:3.0:core:schema:wd-17\" ")
			.append("xmlns:ns9=\"http://alvivik.com/delegent/pdpsimple/v5/faults\">").toString();

	/**
	 * Same layout as the traced prefix, but ns2 to ns5 all point at the Transaction variants, so
	 * the same prefix names a different namespace here than in the non-transactional prefixes.
	 */
	private static final String soapTransactionTraceQueryStart_3 = new StringBuilder()
			.append("<?xml version=\"1.0\" ?>")
			.append("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">")
			.append("<S:Body>")

			.append("<ns2:TransactionTraceAccessQuery3 ")
			.append("xmlns=\"http://alvivik.com/delegent/pdpsimple/v5/InvalidateAttributeCache\" ")
			.append("xmlns:ns2=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionTraceAccessQuery3\" ")
			.append("xmlns:ns3=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionTraceAccessQuery2\" ")
			.append("xmlns:ns4=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionAccessQuery2\" ")
			.append("xmlns:ns5=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionAccessQuery3\" ")
			.append("xmlns:ns6=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\" ")
			.append("xmlns:ns7=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" ")
			.append("xmlns:ns8=\"urn:oasis:names:tc:xacml:3.0:core:schema:wd-17\" ")
			.append("xmlns:ns9=\"http://alvivik.com/delegent/pdpsimple/v5/faults\">").toString();

	/**
	 * Plain query prefix. It declares the same bindings as the traced prefix but opens the
	 * operation element under ns5 instead of ns2.
	 */
	private static final String soapQueryStart_3 = new StringBuilder()
			.append("<?xml version=\"1.0\" ?>")
			.append("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">")
			.append("<S:Body>")

			.append("<ns5:AccessQuery3 ")
			.append("xmlns=\"http://alvivik.com/delegent/pdpsimple/v5/InvalidateAttributeCache\" ")
			.append("xmlns:ns2=\"http://alvivik.com/delegent/pdpsimple/v5/TraceAccessQuery3\" ")
			.append("xmlns:ns3=\"http://alvivik.com/delegent/pdpsimple/v5/TraceAccessQuery2\" ")
			.append("xmlns:ns4=\"http://alvivik.com/delegent/pdpsimple/v5/AccessQuery2\" ")
			.append("xmlns:ns5=\"http://alvivik.com/delegent/pdpsimple/v5/AccessQuery3\" ")
			.append("xmlns:ns6=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\" ")
			.append("xmlns:ns7=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" ")
			.append("xmlns:ns8=\"urn:oasis:names:tc:xacml:3.0:core:schema:wd-17\" ")
			.append("xmlns:ns9=\"http://alvivik.com/delegent/pdpsimple/v5/faults\">").toString();

	/**
	 * Transactional counterpart of the plain prefix: the operation sits under ns5, and ns2 to ns5
	 * are bound to the Transaction namespaces.
	 */
	private static final String soapTransactionQueryStart_3 = new StringBuilder()
			.append("<?xml version=\"1.0\" ?>")
			.append("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">")
			.append("<S:Body>")

			.append("<ns5:TransactionAccessQuery3 ")
			.append("xmlns=\"http://alvivik.com/delegent/pdpsimple/v5/InvalidateAttributeCache\" ")
			.append("xmlns:ns2=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionTraceAccessQuery3\" ")
			.append("xmlns:ns3=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionTraceAccessQuery2\" ")
			.append("xmlns:ns4=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionAccessQuery2\" ")
			.append("xmlns:ns5=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionAccessQuery3\" ")
			.append("xmlns:ns6=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\" ")
			.append("xmlns:ns7=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" ")
			.append("xmlns:ns8=\"urn:oasis:names:tc:xacml:3.0:core:schema:wd-17\" ")
			.append("xmlns:ns9=\"http://alvivik.com/delegent/pdpsimple/v5/faults\">").toString();

	/**
	 * Each end string closes the operation element, Body and Envelope in reverse order of opening.
	 * Pairing a prefix with the wrong end string produces mismatched tags that an XML parser
	 * rejects.
	 */
	private static final String soapTraceQueryEnd_3 = "</ns2:TraceAccessQuery3></S:Body></S:Envelope>";
	private static final String soapTransactionTraceQueryEnd_3 = "</ns2:TransactionTraceAccessQuery3></S:Body></S:Envelope>";
	private static final String soapQueryEnd_3 = "</ns5:AccessQuery3></S:Body></S:Envelope>";
	private static final String soapTransactionQueryEnd_3 = "</ns5:TransactionAccessQuery3></S:Body></S:Envelope>";

	// -- Insert SOAP Request headers with trace enabled
	public static String insertSoapRequestHeadersWithTrace(String request) {
		// Built on each call with the same text as soapTraceQueryStart_3, so a change to the
		// envelope has to be made in both places to keep them identical.
		String soapTraceQueryStart = new StringBuilder()
				.append("<?xml version=\"1.0\" ?>")
				.append("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">")
				.append("<S:Body>")

				.append("<ns2:TraceAccessQuery3 ")
				.append("xmlns=\"http://alvivik.com/delegent/pdpsimple/v5/InvalidateAttributeCache\" ")
				.append("xmlns:ns2=\"http://alvivik.com/delegent/pdpsimple/v5/TraceAccessQuery3\" ")
				.append("xmlns:ns3=\"http://alvivik.com/delegent/pdpsimple/v5/TraceAccessQuery2\" ")
				.append("xmlns:ns4=\"http://alvivik.com/delegent/pdpsimple/v5/AccessQuery2\" ")
				.append("xmlns:ns5=\"http://alvivik.com/delegent/pdpsimple/v5/AccessQuery3\" ")
				.append("xmlns:ns6=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\" ")
				.append("xmlns:ns7=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" ")
				.append("xmlns:ns8=\"urn:oasis:names:tc:xacml:3.0:core:schema:wd-17\" ")
				.append("xmlns:ns9=\"http://alvivik.com/delegent/pdpsimple/v5/faults\">").toString();

		StringBuffer requestMsg = new StringBuffer(soapTraceQueryStart);
		// The request is appended as raw markup, not escaped, so it must already be a well-formed
		// XML fragment whose prefixes are either declared in the prefix above or declared by the
		// fragment itself.
		requestMsg.append(request);
		String soapTraceQueryEnd = "</ns2:TraceAccessQuery3></S:Body></S:Envelope>";
		requestMsg.append(soapTraceQueryEnd);
		String requestString = requestMsg.toString();
		logger.debug(requestString);
		return requestString;
	}

	// -- Insert SOAP Request headers with transaction trace enabled.
	public static String insertSoapRequestHeadersWithTransactionTrace(String request, String transactionId) {
		String soapTransactionTraceQueryStart = new StringBuilder()
				.append("<?xml version=\"1.0\" ?>")
				.append("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">")
				.append("<S:Body>")

				.append("<ns2:TransactionTraceAccessQuery3 ")
				.append("xmlns=\"http://alvivik.com/delegent/pdpsimple/v5/InvalidateAttributeCache\" ")
				.append("xmlns:ns2=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionTraceAccessQuery3\" ")
				.append("xmlns:ns3=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionTraceAccessQuery2\" ")
				.append("xmlns:ns4=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionAccessQuery2\" ")
				.append("xmlns:ns5=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionAccessQuery3\" ")
				.append("xmlns:ns6=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\" ")
				.append("xmlns:ns7=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" ")
				.append("xmlns:ns8=\"urn:oasis:names:tc:xacml:3.0:core:schema:wd-17\" ")
				.append("xmlns:ns9=\"http://alvivik.com/delegent/pdpsimple/v5/faults\">").toString();

		StringBuffer requestMsg = new StringBuffer(soapTransactionTraceQueryStart);
		requestMsg.append(request);
		// ns2 is this operation's prefix, so the transactionId element lands in the
		// TransactionTraceAccessQuery3 namespace.
		String namespace = "ns2";
		// -- adds
		// -- <ns2:transactionId>transaction_id</ns2:transactionId>
		requestMsg.append(transactionElement(transactionId, namespace));
		// The closing tags come after the transactionId element, which makes it the last child of
		// the operation element, following the request.
		String soapTransactionTraceQueryEnd = "</ns2:TransactionTraceAccessQuery3></S:Body></S:Envelope>";
		requestMsg.append(soapTransactionTraceQueryEnd);
		String requestString = requestMsg.toString();
		logger.debug(requestString);

		return requestString;
	}

	/**
	 * Builds a prefixed element that holds the escaped id; for example id "t1" with "ns5" gives
	 * <ns5:transactionId>t1</ns5:transactionId>. A null id comes back from escapeXmlText as null,
	 * and string concatenation then writes the text null into the element. The namespace argument
	 * is inserted unescaped and must be a prefix declared in the envelope.
	 */
	private static String transactionElement(String transactionId, String namespace) {
		return "<"+ namespace + ":transactionId" + ">" + escapeXmlText(transactionId) + "</" + namespace + ":transactionId" + ">";
	}

	// -- Escapes XML markup characters in element text; null is passed through
	private static String escapeXmlText(String text) {
		if (text == null) {
			return null;
		}
		// Ampersand is replaced first so the entities added for < and > are not escaped a second
		// time; for example "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as is, since the
		// result is used only as element text.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// -- Insert SOAP Request headers
	public static String insertSoapRequestHeaders(String request) {
		String soapQueryStart = new StringBuilder()
				.append("<?xml version=\"1.0\" ?>")
				.append("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">")
				.append("<S:Body>")

				.append("<ns5:AccessQuery3 ")
				.append("xmlns=\"http://alvivik.com/delegent/pdpsimple/v5/InvalidateAttributeCache\" ")
				.append("xmlns:ns2=\"http://alvivik.com/delegent/pdpsimple/v5/TraceAccessQuery3\" ")
				.append("xmlns:ns3=\"http://alvivik.com/delegent/pdpsimple/v5/TraceAccessQuery2\" ")
				.append("xmlns:ns4=\"http://alvivik.com/delegent/pdpsimple/v5/AccessQuery2\" ")
				.append("xmlns:ns5=\"http://alvivik.com/delegent/pdpsimple/v5/AccessQuery3\" ")
				.append("xmlns:ns6=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\" ")
				.append("xmlns:ns7=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" ")
				.append("xmlns:ns8=\"urn:oasis:names:tc:xacml:3.0:core:schema:wd-17\" ")
				.append("xmlns:ns9=\"http://alvivik.com/delegent/pdpsimple/v5/faults\">").toString();

		StringBuffer requestMsg = new StringBuffer(soapQueryStart);
		// As in the traced builder, the request text is inserted without escaping.
		requestMsg.append(request);
		String soapQueryEnd = "</ns5:AccessQuery3></S:Body></S:Envelope>";
		requestMsg.append(soapQueryEnd);
		String requestString = requestMsg.toString();
		logger.debug(requestString);

		return requestString;
	}	
	
	/**
	 * Transactional plain query, assembled the same way as the traced transactional builder but
	 * with the operation element and the id under ns5.
	 */
	public static String insertSoapRequestHeadersTransaction(String request, String transactionId) {
		String soapTransactionQueryStart = new StringBuilder()
				.append("<?xml version=\"1.0\" ?>")
				.append("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">")
				.append("<S:Body>")

				.append("<ns5:TransactionAccessQuery3 ")
				.append("xmlns=\"http://alvivik.com/delegent/pdpsimple/v5/InvalidateAttributeCache\" ")
				.append("xmlns:ns2=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionTraceAccessQuery3\" ")
				.append("xmlns:ns3=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionTraceAccessQuery2\" ")
				.append("xmlns:ns4=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionAccessQuery2\" ")
				.append("xmlns:ns5=\"http://alvivik.com/delegent/pdpsimple/v5/TransactionAccessQuery3\" ")
				.append("xmlns:ns6=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\" ")
				.append("xmlns:ns7=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" ")
				.append("xmlns:ns8=\"urn:oasis:names:tc:xacml:3.0:core:schema:wd-17\" ")
				.append("xmlns:ns9=\"http://alvivik.com/delegent/pdpsimple/v5/faults\">").toString();

		StringBuffer requestMsg = new StringBuffer(soapTransactionQueryStart);
		requestMsg.append(request);
		String soapTransactionQueryEnd = "</ns5:TransactionAccessQuery3></S:Body></S:Envelope>";
		// In this prefix ns2 is bound to TransactionTraceAccessQuery3, so using ns2 here would
		// place transactionId in the wrong operation's namespace.
		String namespace = "ns5";
		// -- adds
		// -- <ns5:transactionId>transaction_id</ns5:transactionId>
		requestMsg.append(transactionElement(transactionId, namespace));
		requestMsg.append(soapTransactionQueryEnd);
		String requestString = requestMsg.toString();
		logger.debug(requestString);

		return requestString;
	}
	
	// -- Extract SOAP response
	public static Response extractSOAPResponse(String respMsg, int xacmlRequestVersion)
			throws XacmlObjectStateException, ParsingException {

		// The whole reply is parsed. The SOAP envelope is not validated, only searched for the
		// Response element.
		Document doc = XMLUtility.stringToDocument(respMsg);
		Element e = null;
		// Only version 3 selects the XACML 3.0 namespace; every other value, such as 2 or 0, falls
		// back to the 2.0 context namespace.
		String xacmlSchema = xacmlRequestVersion == 3 ? "urn:oasis:names:tc:xacml:3.0:core:schema:wd-17"
				: "urn:oasis:names:tc:xacml:2.0:context:schema:os";

		// e stays null when the document has no children. item(0) also yields null when no
		// Response exists in the chosen namespace, so a reply written in the other XACML version's
		// namespace is not found either way.
		if (doc.getChildNodes() != null && doc.getChildNodes().getLength() > 0) {
			e = (Element) doc.getElementsByTagNameNS(xacmlSchema, "Response").item(0);
		}

		// The version flag passed on is 3 for XACML 3 and 0 otherwise; for example
		// xacmlRequestVersion 2 selects the 2.0 namespace above and 0 here. The XPath 1.0
		// recommendation URI is supplied as the XPath version.
		int xacmlVersion = xacmlRequestVersion == 3 ? 3 : 0;
		return ResponseCtx.getInstance(e, new RequestDefaults(xacmlVersion, "http://www.w3.org/TR/1999/REC-xpath-19991116"));
	}

	// --- Retrieves the SOAP response from the PDP and returns both the XACML Response object
	// --- and the associated calls trace Element
	public static SDKResponseWithTrace extractSOAPResponseWithTrace(String respMsg, PDPConnectionProperties connProperties, int xacmlRequestVersion)
			throws XacmlObjectStateException, ParsingException {

		// Same parsing and namespace choice as extractSOAPResponse, with the trace lookup added
		// inside the same guard.
		Document doc = XMLUtility.stringToDocument(respMsg);
		Element result = null;
		Element trace = null;
		String xacmlSchema = xacmlRequestVersion == 3 ? "urn:oasis:names:tc:xacml:3.0:core:schema:wd-17"
				: "urn:oasis:names:tc:xacml:2.0:context:schema:os";

		if (doc.getChildNodes() != null && doc.getChildNodes().getLength() > 0) {
			// Only the first Response in the chosen namespace is used, even if the reply carries
			// several.
			result = (Element) doc.getElementsByTagNameNS(xacmlSchema, "Response").item(0);

			// The name and namespace of the trace element come from the connection settings, so a
			// PDP that returns its trace under another name needs only different properties.
			NodeList nodeList = doc.getElementsByTagNameNS(connProperties.getTraceNameSpace(), connProperties.getTraceElementName());
			// A trace is kept only when exactly one node matches and it is an Element. Zero or
			// several matches leave trace null without raising an error; for example, two trace
			// blocks in one reply give a result with no trace.
			if (nodeList != null && nodeList.getLength() == 1 && nodeList.item(0) instanceof Element) {
				trace = (Element) nodeList.item(0);
			}
		}

		int xacmlVersion = xacmlRequestVersion == 3 ? 3 : 0;
		// Built with the same request defaults as extractSOAPResponse, so both parsers read a
		// given reply the same way.
		Response resp = ResponseCtx.getInstance(result, new RequestDefaults(xacmlVersion, "http://www.w3.org/TR/1999/REC-xpath-19991116"));

		// The response is first paired with the connection properties and then wrapped together
		// with the trace element, which may be null.
		return new DefaultSDKResponseWithTrace(new DefaultSDKResponse(resp, connProperties), trace);
	}
}
