package com.alvivik.sdk.arq.raw.connections.aps5.ws;

import com.alvivik.arqraw.request.v1.ARQRequestType;
import com.alvivik.arqraw.request.v1.PdpDecisionsType;
import com.alvivik.arqraw.v1.ArqRawPortType;
import com.alvivik.arqraw.v1.ArqRawService;
import com.alvivik.arqraw.v1.FaultsArqRawFault;
import com.alvivik.schema.arq.xacml3._1.ARQResponse;
import com.alvivik.schema.partial_xacml._3_0.wd_17.v1.DefinedAttribute;
import com.alvivik.schema.partial_xacml._3_0.wd_17.v1.MixedCategory;
import com.alvivik.schema.partial_xacml._3_0.wd_17.v1.UndefinedCategory;
import com.alvivik.sdk.arq.connections.ArqException;
import com.alvivik.sdk.arq.context.ARQPDPDecision;
import com.alvivik.sdk.arq.context.NamedAttribute;
import com.alvivik.sdk.arq.raw.connections.ConfigurableArqRawConnection;
import com.alvivik.sdk.arq.raw.context.ArqRawRequest;
import com.alvivik.sdk.arq.raw.context.ArqRawResponse;
import com.alvivik.sdk.arq.raw.context.elements.KnownAttributeValue;
import com.alvivik.sdk.context.XacmlObjectStateException;
import com.alvivik.sdk.context.XacmlRequestBuilder;
import com.alvivik.sdk.utility.SDKLogger;
import com.alvivik.sdk.utility.XMLUtility;
import com.alvivik.xacml.ParsingException;
import com.alvivik.xacml.UnknownIdentifierException;
import com.alvivik.xacml.attr.AttributeFactory;
import com.alvivik.xacml.reqresp.AttributeValue;
import com.alvivik.xacml.reqresp.Request;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.w3c.dom.Element;

/**
 * Aps5WsArqRawConnection is responsible for handling the connection with the 5.x PDP.
 * 
 */
public class Aps5WsArqRawConnection extends
		ConfigurableArqRawConnection<Aps5WsArqRawConnectionProperties> {
	
	/**
	 * Shared by all instances of this connection class.
	 */
	private static SDKLogger logger = new SDKLogger( Aps5WsArqRawConnection.class );
	/**
	 * Created by initializeLocal; evaluate needs it set, so initialization has to run first.
	 */
	protected ArqRawPortType port ;
	protected Aps5WsArqRawConnectionProperties properties;
	
	/** JAX-WS RI timeout keys **/
	private static final String REQUEST_TIMEOUT          = "com.sun.xml.ws.request.timeout";
	private static final String CONNECT_TIMEOUT		     = "com.sun.xml.ws.connect.timeout";
	/** JDK-internal JAX-WS timeout keys **/
	private static final String INTERNAL_REQUEST_TIMEOUT = "com.sun.xml.internal.ws.request.timeout";
	private static final String INTERNAL_CONNECT_TIMEOUT = "com.sun.xml.internal.ws.connect.timeout";
	/** javax.xml.ws client timeout keys */
	private static final String JAVAX_REQUEST_TIMEOUT = "javax.xml.ws.client.receiveTimeout";
	private static final String JAVAX_CONNECT_TIMEOUT = "javax.xml.ws.client.connectionTimeout";

	public Aps5WsArqRawConnection() {
		super(Aps5WsArqRawConnectionProperties.class);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initializeLocal() throws ArqException {
		
		// Retrieve existing properties
		properties = getArqConnectionProperties();

		String	url					= properties.getWsUrl() ;
		String	username			= properties.getUsername() ;
		String	password			= properties.getPassword() ;
		String	namespace			= properties.getNamespace() ;
		String	serviceName	  		= properties.getServiceName() ;
		String truststoreType		= properties.getTruststoreType();
		String truststoreLocation 	= properties.getTruststoreFile();
		String truststorePassword 	= properties.getTruststorePassword();

		// Check if trusstore information has been set,
		// if so apply them as system properties
		if ( truststoreType != null) {
			// These are JVM-wide system properties and stay set for every TLS connection in the
			// process. A null setting leaves any existing value alone. They are set before the
			// WSDL is loaded, since that load may itself go over TLS.
			System.setProperty("javax.net.ssl.trustStoreType", truststoreType); 
		}
		if ( truststoreLocation != null) {
			System.setProperty("javax.net.ssl.trustStore", truststoreLocation);
		}
		if ( truststorePassword != null) {
			System.setProperty("javax.net.ssl.trustStorePassword", truststorePassword); 
		}

		// Initialize WS
		ArqRawService arqCore = null;
		// This must name a service declared in the WSDL that is loaded below.
		QName qname = new QName(namespace, serviceName);
		
		// Prefer a WSDL bundled on the classpath, otherwise load it from the service URL
		String wsdlFile = "/arqRaw/ArqRaw-v1.wsdl";
		// The leading slash resolves the path from the classpath root, not from this class's
		// package.
		URL wsdlFileUrl = this.getClass().getResource(wsdlFile);
		if ( wsdlFileUrl != null ) {
			logger.info("Found local WSDL bundled on classpath");
			arqCore = new ArqRawService(wsdlFileUrl, qname );
		} else {		
			try {
				// With no bundled WSDL, the service URL itself must return the WSDL document.
				URL wsdlLocation = new URL( url );
				arqCore = new ArqRawService(wsdlLocation, qname );
			} catch (MalformedURLException e) {
				// Only a malformed URL is turned into an ArqException here.
				throw new ArqException( properties.getWsUrl() + " is not valid. " + e.getMessage(), e );
			}
		}
		port = arqCore.getArqRawPort();

		// Connection specific settings
		Map<String,Object> ctxt = ((BindingProvider)port).getRequestContext();

		// The password is sent only with a username and may itself be null.
		if ( null != username ) {
			logger.debug("Setting HTTP Basic auth headers using JAXWS API");
			ctxt.put( BindingProvider.USERNAME_PROPERTY, username	);
			ctxt.put( BindingProvider.PASSWORD_PROPERTY, password	);
		}
		// This always overrides the endpoint address from the WSDL, including a bundled one, so
		// calls go to the configured URL.
		ctxt.put( BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
				
		// An absent or blank value leaves the implementation's default in place. Text that is not
		// an integer throws NumberFormatException here, not ArqException.
		if (properties.getTimeoutConnect() != null && properties.getTimeoutConnect().trim().length()>0) {
			// Set timeout until a connection is established. A value of zero means the timeout
			// is not used.
			ctxt.put(CONNECT_TIMEOUT,Integer.parseInt(properties.getTimeoutConnect().trim()));
			// The same value goes under all three keys, so it takes effect whichever JAX-WS
			// implementation backs the port.
			ctxt.put(INTERNAL_CONNECT_TIMEOUT,Integer.parseInt(properties.getTimeoutConnect().trim()));
			ctxt.put(JAVAX_CONNECT_TIMEOUT, Integer.parseInt(properties.getTimeoutConnect().trim()));
		}
		
		if (properties.getTimeoutRead() != null && properties.getTimeoutRead().trim().length()>0) {
			// Set timeout to use while blocking I/O peration on the connections. A value of zero means the timeout is not used.
			ctxt.put(REQUEST_TIMEOUT, Integer.parseInt(properties.getTimeoutRead().trim()));
			// The same value goes under all three keys, as with the connect timeout.
			ctxt.put(INTERNAL_REQUEST_TIMEOUT, Integer.parseInt(properties.getTimeoutRead().trim()));
			ctxt.put(JAVAX_REQUEST_TIMEOUT, Integer.parseInt(properties.getTimeoutRead().trim()));
		}

		logger.info( "Arq Connection was initialized successfully." );

	}

	@Override
	public ArqRawResponse evaluate(ArqRawRequest request) throws ArqException {
		
		ARQRequestType arqRawRequest = getArqRawRequestWsObject( request );
		ARQResponse arqRawResponse = null;
		
		try {
			
			// Only the declared service fault is caught; unchecked errors from the call pass
			// through unwrapped.
			arqRawResponse = port.evaluate( arqRawRequest );

		} catch (FaultsArqRawFault e) {
			// The fault is logged here and then rethrown, so callers get an ArqException that
			// keeps the fault as its cause.
			ArqException ae = new ArqException( e.getMessage(), e );
			logger.error(ae .getMessage(), ae );
			throw ae;
			
		}
		
		return new ArqRawResponse( arqRawResponse );

	}

	/**
	 * Creates an ARQRequestType JAXB object (the object that will actually be passed to, and processed by, the WS.
	 * The ARQRequestType object contains info from the supplied ArqRawRequest object, particularly the known attribute values, the undefined and mixed categories,
	 * and the pdp decisions.  The appropriate parts of the ARQRequestType object are then added to it. 
	 * @param arqRawRequest The ArqRawRequest object containing info we need to add to the ARQRequestType object (i.e. this method "starts" with the ArqRawRequest object)
	 * @return An ARQRequestType JAXB object that will actually be passed to, and processed by, the WS.
	 * @throws ArqException
	 */
	private ARQRequestType getArqRawRequestWsObject( ArqRawRequest arqRawRequest ) throws ArqException {
		// A null request still yields an empty request object, and evaluate sends it as is.
		ARQRequestType requestWebServiceObject = new ARQRequestType(); // The object we are creating
		if (arqRawRequest != null) {
			requestWebServiceObject.setAny(buildRequestContext(arqRawRequest.getKnownAttributeValues())); //add known attributes
			// Mixed categories must be found before undefined ones are added, because every open
			// category found mixed is left out of the undefined list.
			Set<String> mixedCategories = identifyMixedCategories( arqRawRequest.getOpenCategories(), arqRawRequest.getResolvedAttributes(), arqRawRequest.getKnownAttributeValues() ); // identify mixed categories
			addUndefinedCategories(requestWebServiceObject, arqRawRequest.getOpenCategories(), mixedCategories); //add undefined categories
			addMixedCategoriesAndDefinedAttributes(requestWebServiceObject, mixedCategories, arqRawRequest.getResolvedAttributes()); //add mixed categories and defined attributes etc.
			addPdpDecisions(requestWebServiceObject, arqRawRequest.getDecisions()); // add pdp decisions.
			// The policy context is read without a null check, so every non-null request must
			// carry one.
			requestWebServiceObject.setContextType(arqRawRequest.getPolicyContext().getPolicyContextString()); //add the policy context string.
			requestWebServiceObject.setExcludeIndeterminate(arqRawRequest.isExcludeIndet()); //sets whether pdp is not to return indeterminates
			requestWebServiceObject.setTransactionId(arqRawRequest.getTransactionId()) ;
		}
		return requestWebServiceObject; // return the completed object
	}
	
	/**
	 * Uses an XacmlRequestBuilder to build a Xacml Request object.  Note that the known attributes are grouped into <Attributes> elements which are then added to a request. 
	 * @param knownAttributeValues The Set<KnownAttributeValue> object containing the known attributes / values we want to add to the Xacml Request.
	 * @return An Element that holds the xml code for the Xacml Request generated from the supplied Set of KnownAttributeValue objects
	 * @throws ArqException
	 */
	private Element buildRequestContext( Set<KnownAttributeValue> knownAttributeValues ) throws ArqException{
		Element xacmlRequestElement = null;
		if (knownAttributeValues != null) {//check if there are any known attribute values
			try {
				AttributeFactory attributeFactory = AttributeFactory.getInstance(); // get an AttributeFactory instance
				XacmlRequestBuilder xacmlRequestBuilder = new XacmlRequestBuilder(); //get an XacmlRequestBuilder instance.
				Request xacmlRequest = null;
				
				for (KnownAttributeValue knownAttributeValue: knownAttributeValues) {//grouped in Attributes elements ...
					
					if (knownAttributeValue != null) {
						AttributeValue reqRespAttributeValue = knownAttributeValue.getValue();
						com.alvivik.xacml.attr.AttributeValue axioXacmlAttributeValue = null; // We need an actual com.alvivik.xacml.attr.AttributeValue object to add to the XacmlRequestBuilder instance
						if (reqRespAttributeValue != null) {//Without a value the attribute is added with a null value
							String value = reqRespAttributeValue.encodeIntoSimpleString() ; //get the value
							String type = reqRespAttributeValue.getType(); //get the type
							// If the value encodes to null or has no type, the attribute is still
							// added with a null value.
							if (value != null && type != null) {//check we got what we needed
								axioXacmlAttributeValue = attributeFactory.createValue(type, value); //create the attribute value
							} 
						}
						// A null category, id or issuer is handed to the builder unchanged.
						xacmlRequestBuilder.addAttribute(knownAttributeValue.getCategory(), knownAttributeValue.getId(), axioXacmlAttributeValue, knownAttributeValue.getIssuer(), true); //add the attribute								
					}									
				}
				xacmlRequest = xacmlRequestBuilder.build(); //build
				// Stored as the request's any content; for a null set, no element is set.
				xacmlRequestElement = XMLUtility.requestToElement(xacmlRequest);//generate an Element that can be used as wsObject.setAny(..)
			} catch (UnknownIdentifierException e) {
				throw new ArqException( e );
			} catch (ParsingException e) {
				throw new ArqException( e );
			}  catch (XacmlObjectStateException e) {
				throw new ArqException( e );
			}
		}
		return xacmlRequestElement; //return, if everything was ok (if we have no known attribute values to add to request, we simply return a null object)
	}

	/**
	 * Looks through all the open categories and known attribute values, and open categories and resolved attributes
	 * that the PDP has fetched returning all categories identified as being "mixed".  An open category can be mixed if some (selected) attributes 
	 * are known at the PEP  <--> some are unknown (but have been fetched by the PDP).  So finding categories with both known attrs 
	 * and resolved attrs is not enough.  A category should also be in the list of open categories and vice versa for it to
	 * qualify.
	 * @param openCategories A set of open categories declared when constructing the ArqRawRequest
	 * @param resolvedAttributes A set of NamedAttribute objects (i.e. the attributes fetched by the PDP) in the ArqRawRequest
	 * @param knownAttributeValues A set of KnownAttributeValue objects (i.e. the attributes known by the PEP) in the ArqRawRequest
	 * @return A set of Categories that are labelled as "mixed" (based on the inputs provided, and see description of method)
	 */
	private Set<String> identifyMixedCategories(Set<String> openCategories, Set<NamedAttribute> resolvedAttributes, Set<KnownAttributeValue> knownAttributeValues) {
		// A category is mixed when it is open and at least one known value or one resolved
		// attribute belongs to it. Example: open {A, B, C}, a known value in A and a resolved
		// attribute in B give {A, B}, and C stays undefined. This is a HashSet, so iteration order
		// is unspecified.
		Set<String> mixedCategories = new HashSet<String>(); //the set of identified mixed categories that we return
		String category = null;
		if (openCategories != null && knownAttributeValues != null) {//if there are no open categories or knownattributevalues, no mixed categories.
			for ( KnownAttributeValue knownAttributeValue : knownAttributeValues ) {
				category = knownAttributeValue.getCategory();
				if ( category != null && openCategories.contains(category) ) { 
					mixedCategories.add( category ) ; //We have a partial open category, with known values as well, i.e. mixed category
				}
			}
		}
		if (openCategories != null && resolvedAttributes != null) {//check if we need to add mixed categories containing resolved attributes
			Iterator<NamedAttribute> resolvedAttributeIterator = resolvedAttributes.iterator();
			while (resolvedAttributeIterator.hasNext()) {
				NamedAttribute resolvedAttribute = resolvedAttributeIterator.next();
				category = resolvedAttribute.getCategory();
				if ( category != null && openCategories.contains(category) ) {  //the resolved attribute's category is an open category
					mixedCategories.add( category );
				}
			}
		}
		return mixedCategories;
	}

	/**
	 * Adds an UndefinedCategory element (wsObject) for each category in the openCategories set, that is not in the mixedCategories set, to the supplied ARQRequestType object.
	 * @param requestWebServiceObject The ARQRequestType object we are adding undefined categories to.
	 * @param openCategories The set of open categories specified by the pep when building this request.
	 * @param mixedCategories The set of mixed categories identified.
	 */
	private void addUndefinedCategories(ARQRequestType requestWebServiceObject, Set<String> openCategories, Set<String> mixedCategories) {
		List<UndefinedCategory> lUndefinedCategory = requestWebServiceObject.getUndefinedCategory();
		if (openCategories != null) { 
			// Each non-null open category lands in exactly one of the undefined or mixed lists.
			// Null entries are dropped.
			for (String cat : openCategories) {//For every open category that is not mixed, add an undefined category element to the request
				if (cat != null && (mixedCategories == null || !mixedCategories.contains(cat))) { // i.e. if category is not mixed, add a wsObject
					UndefinedCategory uc = new UndefinedCategory(); // create a new category
					uc.setCategoryId(cat); // set its id
					lUndefinedCategory.add(uc); // add it to the request
				}
			}
		}
	}
	
	/**
	 * Adds a mixedCategory element (wsObject) for each mixedCategory identified and for every DefinedAttribute value 
	 * in the category of the current mixedCategory.  A mixedCategory looks like: 
	 * <aps5:MixedCategory CategoryId="aCategory">
	 *     <aps5:DefinedAttribute AttributeId="anAttribute" DataType="aDataType"/>
	 * </aps5:MixedCategory>
	 * @param requestWebServiceObject The wsObject to which we want to add the mixed categories
	 * @param mixedCategories The set of mixedCategories identified.
	 * @param resolvedAttributes A Set<NamedAttribute> containing all the NamedAttribute objects that have been added to the ArqRawRequest object.
	 */
	private void addMixedCategoriesAndDefinedAttributes(ARQRequestType requestWebServiceObject, Set<String> mixedCategories, Set<NamedAttribute> resolvedAttributes ) {
		List<MixedCategory> webServiceObjectMixedCategories = requestWebServiceObject.getMixedCategory();
		// With no resolved attributes nothing is added here, so categories that are mixed through
		// known values alone then appear in neither list.
		if (resolvedAttributes != null && mixedCategories != null) {//check if there actually ARE any resolved attributes, and mixed categories
			for (String mixedCat : mixedCategories) { //add mixed categories
				MixedCategory mixedCategory = new MixedCategory();
				mixedCategory.setCategoryId(mixedCat);
				// A category made mixed only by known values gets an empty DefinedAttribute list.
				List<DefinedAttribute> definedAttributes = mixedCategory.getDefinedAttributes(); 
				for (NamedAttribute resolvedAttribute : resolvedAttributes) {
					// This is a linear scan per mixed category: m mixed categories and r resolved
					// attributes cost m × r comparisons.
					if ( mixedCat != null && mixedCat.equals(resolvedAttribute.getCategory())) { //Add a defined attribute for each resolved attribute in this category
						DefinedAttribute definedAttribute = new DefinedAttribute();
						definedAttribute.setAttributeId(resolvedAttribute.getAttributeId());
						definedAttribute.setDataType(resolvedAttribute.getDatatype());
						definedAttributes.add(definedAttribute);
					}
				}
				// Elements follow the mixed set's iteration order, which is unspecified.
				webServiceObjectMixedCategories.add(mixedCategory); //add the mixed category
			}
		}
	}

	/**
	 * Loops through all the PDPDecisions and adds them to the ARQRequestType object.
	 * @param requestWebServiceObject The ARQRequestType object to which we are adding pdpdecisions.
	 * @param pdpDecisions A set of PDPDecision objects to be added to the request
	 */
	private void addPdpDecisions(ARQRequestType requestWebServiceObject, Set<ARQPDPDecision> pdpDecisions) {
		// The decisions element is always set, and it is empty when no decisions are given.
		PdpDecisionsType pdpDecisionsType = new PdpDecisionsType();
		List<String> pdpDecisionsList = pdpDecisionsType.getPdpDecision();
		for (ARQPDPDecision pdpDecision : pdpDecisions) {
			pdpDecisionsList.add(pdpDecision.getDecisionString());
		}
		requestWebServiceObject.setPdpDecisions(pdpDecisionsType);
	}

}
