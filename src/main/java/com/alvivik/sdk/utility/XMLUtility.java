/*
 * Converts XACML requests, XML strings and XML files into DOM trees, and elements back into text.
 * The static block parses a tiny document once through the pooled parser. If that throws an
 * unsupported-operation, SAX or I/O error, the shared flag switches stringToDocument and
 * fileToDOMDocument to building a fresh namespace-aware, non-validating, comment-ignoring
 * DocumentBuilder on each call. requestToElement chains requestToString and stringToDocument, so a
 * request is encoded to UTF-8 text and then reparsed. Parse failures are logged at debug level and
 * rethrown as XacmlObjectStateException, with the input text or file path in the message.
 */
package com.alvivik.sdk.utility;

import com.alvivik.sdk.context.XacmlObjectStateException;
import com.alvivik.xacml.ctx.RequestCtx;
import com.alvivik.xacml.reqresp.Request;
import com.alvivik.xacml.reqresp.impl.util.Indenter;
import com.alvivik.xacml.util.XMLParserUtil;
import com.alvivik.xml.AxioDocumentBuilderFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class for XML-specific operations.
 */
@SuppressWarnings("unused")
public class XMLUtility {
	/**
	 * One charset is used both to encode requests and to turn strings into bytes for parsing, so
	 * text is decoded with the same encoding it was written in.
	 */
	private static final String UTF8 = "UTF-8";

	/**
	 * Written only by the static block and read by both parse methods; false means the pooled
	 * parser passed the probe. Nothing resets it after the class loads.
	 */
	private static boolean legacyDocumentBuilder = false;

	private static SDKLogger logger = new SDKLogger(XMLUtility.class);
	
	static {
		// Only the three caught exception types set the flag; any other unchecked exception from
		// the probe escapes the static block and fails class initialization.
		try{
			// Probe whether the pooled DocumentBuilder works; fall back to
			// creating a new DocumentBuilder per parse if it does not.
			XMLParserUtil.parseWithDocumentBuilderPool(
					new InputSource(
							new ByteArrayInputStream("<test/>".getBytes(UTF8))));
			
		}catch (UnsupportedOperationException e) {
			// An UnsupportedOperationException is read as the builder lacking reset(), which
			// pooled reuse depends on.
			legacyDocumentBuilder = true;
			logger.debug("The DocumentBuilder available in the Classpath possibly does not support DocumentBuilder.reset(). Hence, intantiation " +
					"of DocumentBuilder objects cannot be optimized", e);
		}catch(SAXException e){
			legacyDocumentBuilder = true;
			logger.debug("Error while determining if the DocumentBuilder available in the Classpath supports DocumentBuilder.reset(). Hence," +
					"not optimizing the instantiation of DocumentBuilder objects", e);
		}catch(IOException e){
			legacyDocumentBuilder = true;
			logger.debug("Error while determining if the DocumentBuilder available in the Classpath supports DocumentBuilder.reset(). Hence," +
					"not optimizing the instantiation of DocumentBuilder objects", e);
		}
	}
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private XMLUtility()
	{	}
	
	/** 
	 * Converts a request to an Element.
	 * 
	 * @param request the object containing all relevant information
	 * @return the Element for this request object
	 * @throws XacmlObjectStateException
	 */
	public static Element requestToElement(Request request)throws XacmlObjectStateException{
		// A null request is rejected here with a clear message instead of surfacing later as a
		// wrapped failure.
		if (request == null) {
			throw new XacmlObjectStateException("The request is null");

		}
		// Serialization and reparsing make two full passes over the request, and the returned
		// element belongs to a new Document.
		String requestString = requestToString(request);
		Document dom = stringToDocument(requestString);
		return dom.getDocumentElement();
	}

	/**
	 * Converts a request to a string.
	 * 
	 * @param request the object containing all relevant information
	 * @return the string representation of the request given
	 * @throws XacmlObjectStateException
	 */
	public static String requestToString(Request request)
			throws XacmlObjectStateException {
		String requestString = null;
		try {

			// Note: closing a ByteArrayOutputStream has no effect.
			RequestCtx requestContext = (RequestCtx) request;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The request is written in UTF-8 with a three-space indenter and a new empty set; the
			// bytes are read back with the same charset below.
			requestContext.encode(out, UTF8, new Indenter(3), new HashSet<String>());
			out.close();

			if (out != null) {
				requestString = out.toString(UTF8);
			}
		}
		catch (Exception e) {
			// Every failure, including the cast or an encoding error, reaches the caller as this
			// one checked type with the cause attached.
			throw new XacmlObjectStateException(
					"Error while converting the request to a byte stream", e);
		}

		return requestString;
	}
	
	
	/**
	 * Converts an Element to a String
	 * 
	 * @param element the element to be parsed.
	 * @return the element String parsed.
	 * @throws TransformerException
	 * @throws TransformerConfigurationException
	 */
	public static String elementToString(Element element) throws TransformerException, TransformerConfigurationException{
		
		// A new factory and transformer are built per call, so no transformer state is shared
		// between callers.
		TransformerFactory transFactory = TransformerFactory.newInstance();
	    Transformer transformer = transFactory.newTransformer();
	    StringWriter buffer = new StringWriter();
	    // With the declaration omitted, the output starts at the element's own tag and has no
	    // leading <?xml ...?> line, so it can be embedded in other text.
	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	    transformer.transform(new DOMSource(element), new StreamResult(buffer));
	    return buffer.toString();
	    
	}
	
	
	/**
	 * Converts a String to a Document (a DOM tree).
	 * 
	 * @param stringDOM the string containing the DOM tree
	 * @return the Document instance corresponding the parsed string or null if the string is null
	 * @throws XacmlObjectStateException
	 */
	public static Document stringToDocument(String stringDOM) throws XacmlObjectStateException {

		// Null input returns null rather than throwing, so callers must check the result.
		if(stringDOM==null){
			return null;
		}
		Document requestDoc = null;
		byte[] buf = null;

		try {
			// The parser reads bytes rather than characters, so the string is first encoded as
			// UTF-8.
			buf = stringDOM.getBytes(UTF8);
		}
		catch (UnsupportedEncodingException uee) {

			logger.debug("UnsupportedEncodingException" + stringDOM, uee);
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new XacmlObjectStateException("UnsupportedEncodingException" + stringDOM, uee);
		}
		// Fallback path: a new factory and builder per parse, set to ignore comments, keep
		// namespaces and skip DTD validation.
		if(legacyDocumentBuilder){
			try {

				DocumentBuilderFactory dbfac = AxioDocumentBuilderFactory.newInstance();
				dbfac.setIgnoringComments(true);
				dbfac.setNamespaceAware(true);
				dbfac.setValidating(false);

				DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
				requestDoc = docBuilder.parse(new InputSource(new ByteArrayInputStream(buf)));

			}
			catch (javax.xml.parsers.ParserConfigurationException e) {

				logger.debug("ParserConfigurationException" + stringDOM, e);
				throw new XacmlObjectStateException("ParserConfigurationException" + stringDOM, e);
			}
			catch (org.xml.sax.SAXException e) {

				logger.debug("Invalid XML Element " + stringDOM, e);
				throw new XacmlObjectStateException("Invalid XML Element " + stringDOM, e);
			}
			catch (IOException e) {

				logger.debug("IOException " + stringDOM, e);
				throw new XacmlObjectStateException("IOException " + stringDOM, e);
			}
			catch (Exception e) {

				logger.debug("Internal error while parsing the XML element " + stringDOM, e);
				throw new XacmlObjectStateException("Internal error while parsing the XML element " + stringDOM, e);
			}
		}else{
			try{
				// Pooled path: builder configuration is left to XMLParserUtil, so it may differ
				// from the settings used in the fallback branch.
				requestDoc = XMLParserUtil.parseWithDocumentBuilderPool(
						new InputSource(new ByteArrayInputStream(buf)));
			}
			catch (org.xml.sax.SAXException e) {

				logger.debug("Invalid XML Element " + stringDOM, e);
				throw new XacmlObjectStateException("Invalid XML Element " + stringDOM, e);
			}
			catch (IOException e) {
				logger.debug("IOException " + stringDOM, e);
				throw new XacmlObjectStateException("IOException " + stringDOM, e);
			}
			catch (Exception e) {

				logger.debug("Internal error while parsing the XML element " + stringDOM, e);
				throw new XacmlObjectStateException("Internal error while parsing the XML element " + stringDOM, e);
			}
		}

		// Either a parsed Document or an exception; neither branch returns null once the input is
		// non-null.
		return requestDoc;
	}
	
	/** 
	 * Read an XML file and create a DOM document from it.
	 * 
	 * @param file the file to read the xml document from
	 * @return a document containing the DOM elements of the given file
	 * @throws XacmlObjectStateException when something goes wrong reading the file
	 */
	public static Document fileToDOMDocument(File file) throws XacmlObjectStateException {
		
		Document requestDoc = null;

		// Same switch as stringToDocument; here the builder opens and reads the file itself
		// through parse(File).
		if(legacyDocumentBuilder) {
	
			try {
	
				DocumentBuilderFactory dbfac = AxioDocumentBuilderFactory.newInstance();
				dbfac.setIgnoringComments(true);
				dbfac.setNamespaceAware(true);
				dbfac.setValidating(false);
	
				final DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
				requestDoc = docBuilder.parse(file);
			}
			catch (ParserConfigurationException e) {
	
				// The message joins the absolute path and the file name, so the name appears
				// twice.
				logger.debug("ParserConfigurationException" + file.getAbsolutePath() + file.getName(), e);
				throw new XacmlObjectStateException("ParserConfigurationException" + file.getAbsolutePath() + file.getName(), e);
			}
			catch (SAXException e) {
	
				logger.debug("Invalid XML Element " + file.getAbsolutePath() + file.getName(), e);
				throw new XacmlObjectStateException("Invalid XML Element " + file.getAbsolutePath() + file.getName(), e);
			}
			catch (IOException e) {
	
				logger.debug("IOException " + file.getAbsolutePath() + file.getName(), e);
				throw new XacmlObjectStateException("IOException " + file.getAbsolutePath() + file.getName(), e);
			}
			catch (Exception e) {
	
				logger.debug("Internal error while parsing the XML element " + file.getAbsolutePath() + file.getName(), e);
				throw new XacmlObjectStateException("Internal error while parsing the XML element " + file.getAbsolutePath() + file.getName(), e);
			}
		}else{
			// Declared outside the try so the finally block can close a stream that was opened
			// before parsing failed.
			FileInputStream fs = null;
			try{
				// A missing or unreadable file throws an IOException here, which the IOException
				// handler below wraps.
				fs = new FileInputStream(file);
				requestDoc = XMLParserUtil.parseWithDocumentBuilderPool(fs);
			}
			catch (SAXException e) {
	
				logger.debug("Invalid XML Element " + file.getAbsolutePath() + file.getName(), e);
				throw new XacmlObjectStateException("Invalid XML Element " + file.getAbsolutePath() + file.getName(), e);
			}
			catch (IOException e) {
	
				logger.debug("IOException " + file.getAbsolutePath() + file.getName(), e);
				throw new XacmlObjectStateException("IOException " + file.getAbsolutePath() + file.getName(), e);
			}
			catch (Exception e) {
	
				logger.debug("Internal error while parsing the XML element " + file.getAbsolutePath() + file.getName(), e);
				throw new XacmlObjectStateException("Internal error while parsing the XML element " + file.getAbsolutePath() + file.getName(), e);
			}finally {
				// always close the stream
				if (fs != null) {
					try {
						fs.close();
					}
					catch (IOException e) {
						// A close failure is only logged at warn level, so it does not replace the
						// parsed document or an exception already being thrown.
						logger.warn("Failed to close stream for "+file,e);
					}
				}
			}
		}
		// Reached only after a successful parse in either branch, so the document is non-null
		// here.
		return requestDoc;
	}
}
