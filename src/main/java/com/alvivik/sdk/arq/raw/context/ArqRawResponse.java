/*
 * Wraps a JAXB-bound ARQResponse as an ARQResult. The constructor converts the response's request
 * constraints into SDK constraint objects and reads its indeterminate flag, both once at
 * construction. encode writes the wrapped JAXB object back out as XML, and accept hands this
 * object to a visitor.
 */
package com.alvivik.sdk.arq.raw.context;

import com.alvivik.arq.api.exception.ARQException;
import com.alvivik.arq.response.api.ARQResult;
import com.alvivik.arq.response.api.ARQResultVisitor;
import com.alvivik.arq.response.api.RequestConstraint;
import com.alvivik.schema.arq.xacml3._1.ARQResponse;
import com.alvivik.schema.arq.xacml3._1.AtomicRequestConstraint;
import com.alvivik.sdk.arq.raw.context.elements.AtomicRequestConstraintImpl;
import com.alvivik.sdk.arq.raw.context.elements.RequestConstraintImpl;
import com.alvivik.xacml.ProcessingException;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

public class ArqRawResponse implements ARQResult {	
	
	private ARQResponse arqResponse;
	private Set<RequestConstraint> constraints;
	private boolean excludesIndet = true;
	
	/**
	 * With a null response, constraints stays null and excludesIndet keeps its default of true.
	 */
	public ArqRawResponse(ARQResponse arqResponse) {
		this.arqResponse = arqResponse;
		if (arqResponse!=null) {
			constraints = requestConstraintListToSet(arqResponse.getRequestConstraints());
			// Only a false from the response clears the flag; any other value leaves it true.
			excludesIndet = !(arqResponse.isExcludesIndet() == Boolean.FALSE) ;						
		}
	}
	
	@Override
	public void accept(ARQResultVisitor visitor) throws ARQException {
		// A null visitor is ignored rather than visited.
		if (visitor!=null)
			visitor.visit(this);		
	}
	
	@Override
	public void encode(OutputStream output) throws UnsupportedEncodingException, ProcessingException{
		
		try {			
			// A new JAXB context is created on every call. The JAXBElement wrapper supplies the
			// root element's name and the getNamespace() namespace. Any JAXBException is rethrown
			// as ProcessingException.
			JAXBContext jaxbCtx = JAXBContext.newInstance(ARQResponse.class);
			Marshaller marshaller = jaxbCtx.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);	    
		    QName qname = new QName(getNamespace(), "ARQResponse");
		    JAXBElement<ARQResponse> jaxbElement = new JAXBElement<ARQResponse>(qname, ARQResponse.class,arqResponse);		
			marshaller.marshal(jaxbElement, new PrintStream(output));		
		} catch ( JAXBException e) {
			throw new ProcessingException(e);
		}		
	}	

	@Override
	public String getNamespace() {
		return "http://alvivik.com/schema/arq/xacml3/1.1";
	}

	private Set<RequestConstraint> requestConstraintListToSet(List<com.alvivik.schema.arq.xacml3._1.RequestConstraint> requestConstraintList) {
		Set<RequestConstraint> requestConstraintSet = new HashSet<RequestConstraint>();
		// A null or empty list yields an empty set, not null.
		if (requestConstraintList!=null && requestConstraintList.size()>0 ){
			for (com.alvivik.schema.arq.xacml3._1.RequestConstraint requestConstraint:requestConstraintList ){
				RequestConstraintImpl  requestConstraintImpl = new RequestConstraintImpl();
				List<AtomicRequestConstraint> atomicRequestConstraints = requestConstraint.getAtomicRequestConstraints();
				// A constraint with no atomic constraints is still added, as an empty
				// RequestConstraintImpl.
				if (atomicRequestConstraints !=null && atomicRequestConstraints.size()>0){
					for (AtomicRequestConstraint atomicRequestConstraint:atomicRequestConstraints){
						requestConstraintImpl.add(new AtomicRequestConstraintImpl(atomicRequestConstraint.getExtendedBooleanSet(), atomicRequestConstraint.getMatchOrExpression(), atomicRequestConstraint.getPolicyContext()));
					}
				}
				requestConstraintSet.add(requestConstraintImpl);
			}
		}
		return requestConstraintSet;
	}

	/**
	 * Returns null when the response passed to the constructor was null.
	 */
	public Set<RequestConstraint> getRequestConstraintSet() {
		return constraints;
	}
	
	public boolean isExcludesIndet() {		
		return excludesIndet;
	}	

}
