/*
 * Builds a XACML 3.0 Request as a DOM Element. Attributes and content are collected per category
 * in a pending map until they are bundled into Attributes elements. Every element is created in
 * the builder's own Document, so the copy constructor deep-imports the elements it takes from
 * another builder. addAttribute and addContent fill the pending map. bundle moves one category,
 * optionally with an xml:id, or with a null category moves all of them into the ordered list of
 * Attributes elements, while addMDPRequest queues RequestReference elements. build calls freeze,
 * bundles whatever is still pending and wraps everything under one Request root that it appends to
 * the Document.
 */
package com.alvivik.sdk.context;

import com.alvivik.xacml.reqresp.AttributeValue;
import com.alvivik.xacml.reqresp.attr.XPathAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Request Builder that returns a valid DOM Element that can be serialized
 * into valid XACML string.
 */
public class  DomRequestBuilder extends AbstractBasicRequestBuilder<Element, DomRequestBuilder> {

  /**
   * XACML 3.0 core namespace; every created element is placed in it under the xacml-ctx prefix,
   * which handleRequest declares on the root.
   */
  private static final String XACML3_NS = "urn:oasis:names:tc:xacml:3.0:core:schema:wd-17";

  /**
   * Supplies the concrete builder as the self type given to the generic base class.
   */
  @Override
  DomRequestBuilder getThis() {
    return this;
  }

  /**
   * Finished Attributes elements in the order they were bundled; build appends them to the Request
   * in this order.
   */
  private List<Element> requestElements = new ArrayList<Element>();

  /**
   * RequestReference elements from addMDPRequest, wrapped in a single MultiRequests element at
   * build time.
   */
  private List<Element> multiRequests = new ArrayList<Element>();

  /**
   * Pending attributes and content keyed by category; an entry leaves the map when bundled, and an
   * entry with neither attributes nor content is then dropped without producing an element.
   */
  private Map<String, CategoryWithReference> tempRequestElements = new HashMap<String, CategoryWithReference>();

  /**
   * null means no RequestDefaults element is written.
   */
  private String xPathVersion = null;
  private boolean combinedDecision = false;
  private boolean returnPolicyIdList = false;

  /**
   * Initialised before any constructor body runs, so the copy constructor can already import nodes
   * into it; every Element this builder creates or holds belongs to this Document.
   */
  private final Document doc = mkXacmlDocument();

  /**
   * Main constructor
   */
  public DomRequestBuilder() {
  };

  /**
   * Main copy constructor for DomRequestBuilder
   *
   * @param wrapper DomRequestBuilder object to copy from
   */
  public DomRequestBuilder(DomRequestBuilder wrapper) {
    // Elements are deep-imported rather than shared because a DOM node belongs to one Document and
    // appending another document's node fails; the copies are independent of the source builder.
    this.combinedDecision = wrapper.combinedDecision;
    this.xPathVersion = wrapper.xPathVersion;
    this.multiRequests = new ArrayList<Element>();
    for(Element e : wrapper.multiRequests) {
      this.multiRequests.add((Element) doc.importNode(e, true));
    }
    this.returnPolicyIdList = wrapper.returnPolicyIdList;
    this.requestElements = new ArrayList<Element>();
    for(Element e : wrapper.requestElements) {
      this.requestElements.add((Element) doc.importNode(e, true));
    }
    // Pending entries are copied the same way, keeping null entries and null attribute lists as
    // they are; the content Document itself is passed by reference, so both builders hold the same
    // object.
    for(Map.Entry<String, CategoryWithReference> cEntry : wrapper.tempRequestElements.entrySet()) {
      CategoryWithReference cwr = cEntry.getValue();
      if(cwr == null) {
        this.tempRequestElements.put(cEntry.getKey(), null);
      } else {
        List<Element> attributes = null;
        if(cwr.attributes == null) {
          attributes = null;
        } else {
          attributes = new ArrayList<Element>();
          for(Element e : cwr.attributes) {
            attributes.add((Element) doc.importNode(e, true));
          }
        }
        CategoryWithReference newCwr = new CategoryWithReference(attributes, cwr.content);
        this.tempRequestElements.put(cEntry.getKey(), newCwr);
      }
    }
  }

  /**
   * @see com.alvivik.sdk.context.BasicRequestBuilder#addAttribute(String,
   *      String, com.alvivik.xacml.reqresp.AttributeValue, String, boolean)
   */
  @Override
  public DomRequestBuilder addAttribute(String cat, String id, AttributeValue value, String issuer, boolean included)
    throws XacmlObjectStateException {
    // The Attribute element is built at once and parked under its category. An entry can exist
    // with a null list when addContent came first, e.g. addContent("res", d) then
    // addAttribute("res", ...) takes the null-list branch below and creates the list.
    throwIfInstanceIsFrozen();
    CategoryWithReference cwr = tempRequestElements.get(cat);
    List<Element> catAttrs;
    if(cwr == null) {
      catAttrs = new ArrayList<Element>();
      cwr = new CategoryWithReference(catAttrs, null);
      tempRequestElements.put(cat, cwr);
    } else {
      catAttrs = cwr.attributes;
      if(catAttrs == null) {
        catAttrs = new ArrayList<Element>();
        cwr.attributes = catAttrs;
      }
    }
    catAttrs.add(handleAttribute(id, issuer, value, included));

    return this;
  }

  /**
   * @see com.alvivik.sdk.context.BasicRequestBuilder#addContent(String,
   *      org.w3c.dom.Document)
   */
  @Override
  public DomRequestBuilder addContent(String category, Document content) throws XacmlObjectStateException {
    // A second call for the same category replaces the earlier content; attributes already pending
    // are kept.
    throwIfInstanceIsFrozen();
    CategoryWithReference catAttrs = tempRequestElements.get(category);
    if(catAttrs == null) {
      tempRequestElements.put(category, new CategoryWithReference(null, content));
    } else {
      catAttrs.content = content;
    }
    return this;
  }

  /**
   * @see com.alvivik.sdk.context.BasicRequestBuilder#setRequestDefaults(String)
   */
  @Override
  public DomRequestBuilder setRequestDefaults(String xPathVersion) throws XacmlObjectStateException {
    throwIfInstanceIsFrozen();
    this.xPathVersion = xPathVersion;
    return this;
  }

  /**
   * Sets the behavior to return a combined decision
   *
   * @param value
   *          true
   * @return the same builder instance
   */
  @Override
  public DomRequestBuilder setCombined(boolean value) throws XacmlObjectStateException {
    throwIfInstanceIsFrozen();
    this.combinedDecision = value;
    return this;
  }

  /**
   * Sets the behavior to return the list of informations about policies that
   * evaluated this request
   *
   * @param value
   *          true
   * @return the same builder instance
   */
  @Override
  public DomRequestBuilder setReturnPolicyIdList(boolean value) throws XacmlObjectStateException {
    throwIfInstanceIsFrozen();
    this.returnPolicyIdList = value;
    return this;
  }

  /**
   * @see com.alvivik.sdk.context.BasicRequestBuilder#bundle(String)
   */
  @Override
  public DomRequestBuilder bundle(String category) throws XacmlObjectStateException {
    // A null category bundles every pending category, none of them with a reference ID; otherwise
    // just that category is bundled without one.
    throwIfInstanceIsFrozen();
    if(category == null) {
      bundleAll();
    } else {
      this.bundle(category, null);
    }
    return this;
  }

  /**
   * Categories come out in HashMap iteration order, not in the order they were first used. The map
   * is cleared afterwards so nothing can be bundled twice.
   */
  private void bundleAll() {
    for(Map.Entry<String, CategoryWithReference> entry : tempRequestElements.entrySet()) {
      String category = entry.getKey();
      CategoryWithReference cwr = entry.getValue();
      if(cwr != null && ((cwr.attributes != null && !cwr.attributes.isEmpty()) || cwr.content != null)) {
        Element e = handleAttributes(category, cwr.attributes, cwr.content);
        requestElements.add(e);
      }
    }
    tempRequestElements.clear();
  }

  /**
   * @see com.alvivik.sdk.context.BasicRequestBuilder#bundle(String, String)
   */
  @Override
  public DomRequestBuilder bundle(String category, String referenceId) throws XacmlObjectStateException {
    throwIfInstanceIsFrozen();
    // remove drops the entry even when it is empty, so a later addAttribute for the same category
    // starts a fresh group that becomes a separate Attributes element.
    CategoryWithReference cwr = tempRequestElements.remove(category);
    if(cwr != null && ((cwr.attributes != null && !cwr.attributes.isEmpty()) || cwr.content != null)) {
      Element e = handleAttributes(category, referenceId, cwr.attributes, cwr.content);
      requestElements.add(e);
    }
    return this;
  }

  /**
   * @see com.alvivik.sdk.context.BasicRequestBuilder#addMDPRequest(String...)
   */
  @Override
  public DomRequestBuilder addMDPRequest(String... referenceIds) throws XacmlObjectStateException {
    // A null or empty argument adds nothing; otherwise one RequestReference is queued, with one
    // AttributesReference per ID in argument order.
    throwIfInstanceIsFrozen();
    if(referenceIds != null && referenceIds.length > 0) {
      Element e = handleRequestReference(referenceIds);
      multiRequests.add(e);
    }
    return this;
  }

  /**
   * @see com.alvivik.sdk.context.BasicRequestBuilder#build()
   */
  @Override
  public Element build() throws XacmlObjectStateException {
    // freeze runs before the pending categories are bundled. The root is appended to the builder's
    // single Document, and a DOM Document accepts only one root element.
    throwIfInstanceIsFrozen();
    freeze();
    bundleAll();
    return handleRequest(combinedDecision, returnPolicyIdList, xPathVersion, requestElements, multiRequests);
  }

  /**
   * @see com.alvivik.sdk.context.BasicRequestBuilder#copy()
   */
  @Override
  public DomRequestBuilder copy() {
    return new DomRequestBuilder(this);
  }

  private final Element handleRequest(boolean combinedDecision, boolean returnPolicyIdList, String reqDef, List<Element> requestElements,
      List<Element> multiRequests) throws XacmlObjectStateException {
    // The xmlns declaration is added explicitly so the prefix is declared on the root when
    // serialised. Both flags are always written, as "true" or "false".
    Element node = this.doc.createElementNS(XACML3_NS, "xacml-ctx:Request");
    node.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xacml-ctx", XACML3_NS);
    node.setAttribute("CombinedDecision", Boolean.toString(combinedDecision));
    node.setAttribute("ReturnPolicyIdList", Boolean.toString(returnPolicyIdList));
    // Child order is RequestDefaults, then Attributes in bundle order, then MultiRequests, which
    // appears only when at least one reference was added.
    if(reqDef != null) {
      node.appendChild(handleRequestDefaults(reqDef));
    }
    for(Element request_element : requestElements) {
      node.appendChild(request_element);
    }
    if(multiRequests != null && !multiRequests.isEmpty()) {
      node.appendChild(handleMultiRequests(multiRequests));
    }
    doc.appendChild(node);
    return node;
  }

  /**
   * The doc field is initialised with this call and no constructor declares
   * ParserConfigurationException, so the checked exception is wrapped in the unchecked
   * PDPRequestBuilderRuntimeException.
   */
  private static final Document mkXacmlDocument() {
    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder dBuilder;
    try {
      dBuilder = dbFactory.newDocumentBuilder();
    } catch(ParserConfigurationException e) {
      throw new PDPRequestBuilderRuntimeException(e);
    }
    Document doc = dBuilder.newDocument();
    doc.setXmlStandalone(true);
    return doc;
  }

  /**
   * Content is appended before the Attribute children, whatever order they were added in; a null
   * attribute list yields an element holding only Category and any Content.
   */
  private final Element handleAttributes(String categoryId, List<Element> attributes, Document content) {
    Element node = this.doc.createElementNS(XACML3_NS, "xacml-ctx:Attributes");
    node.setAttribute("Category", categoryId);
    if(content != null) {
      node.appendChild(handleContent(content));
    }
    if(attributes != null) {
      for(Element attr : attributes) {
        node.appendChild(attr);
      }
    }
    return node;
  }

  /**
   * Assembles an attributes element, referenced by referenceId
   *
   * @param categoryId
   *          category
   * @param referenceId
   *          reference ID
   * @param attributes
   *          List of attributes
   * @param content
   *          Document for the body content
   * @return constructed element
   */
  private final Element handleAttributes(String categoryId, String referenceId, List<Element> attributes, Document content) {
    // A null referenceId leaves the element without xml:id, which is how bundleAll calls it.
    Element node = handleAttributes(categoryId, attributes, content);
    if(referenceId != null) {
      node.setAttribute("xml:id", referenceId);
    }
    return node;
  }

  /**
   * Assembles the RequestDefaults static element
   *
   * @param xpathVersionId
   *          XPath version identifier
   * @return constructed element
   */
  private final Element handleRequestDefaults(String xpathVersionId) {
    // Produces RequestDefaults holding one XPathVersion whose text is the given identifier.
    Element xnode = this.doc.createElementNS(XACML3_NS, "xacml-ctx:XPathVersion");
    xnode.appendChild(this.doc.createTextNode(xpathVersionId));
    Element node = this.doc.createElementNS(XACML3_NS, "xacml-ctx:RequestDefaults");
    node.appendChild(xnode);
    return node;
  }

  /**
   * Assembles the XML element that is used for carrying the content of a
   * category
   *
   * @param content
   *          Document whose root element is carried
   * @return constructed element
   */
  private final Element handleContent(Document content) {
    // Only the content's root element is copied, deep, so the caller's Document is left as it was
    // and can be reused.
    Element node = this.doc.createElementNS(XACML3_NS, "xacml-ctx:Content");
    // we import this node in the context of our new doc
    Node importedNode = doc.importNode(content.getDocumentElement(), true);
    node.appendChild(importedNode);
    return node;
  }

  /**
   * Issuer is written only when non-null, while IncludeInResult always appears as "true" or
   * "false"; each Attribute carries exactly one AttributeValue.
   */
  private Element handleAttribute(String id, String issuer, AttributeValue value, boolean includeInResult) {
    Element node = this.doc.createElementNS(XACML3_NS, "xacml-ctx:Attribute");
    node.setAttribute("AttributeId", id);
    node.setAttribute("IncludeInResult", Boolean.toString(includeInResult));

    if(issuer != null) {
      node.setAttribute("Issuer", issuer);
    }
    node.appendChild(handleAttributeValue(value));
    return node;
  }

  /**
   * DataType comes from getType and the text child from encodeIntoSimpleString; XPathAttribute
   * values also get an XPathCategory attribute.
   */
  private final Element handleAttributeValue(AttributeValue value) {
    Element node = this.doc.createElementNS(XACML3_NS, "xacml-ctx:AttributeValue");
    node.setAttribute("DataType", value.getType());
    if(value instanceof XPathAttribute) {
      node.setAttribute("XPathCategory", ((XPathAttribute) value).getXPathCategory());
    }
    node.appendChild(this.doc.createTextNode(value.encodeIntoSimpleString()));
    return node;
  }

  /**
   * Assembles the MultiRequests element, wrapping the RequestReference elements
   *
   * @param multiRequests
   *          RequestReference elements
   * @return constructed element
   */
  private final Element handleMultiRequests(List<Element> multiRequests) {
    // Moves the queued RequestReference elements under this node in their queued order.
    Element node = this.doc.createElementNS(XACML3_NS, "xacml-ctx:MultiRequests");
    for(Element requestReference : multiRequests) {
      node.appendChild(requestReference);
    }
    return node;
  }

  /**
   * Assembles a RequestReference element with one AttributesReference per
   * reference ID
   *
   * @param requestReferences
   *          referenced IDs
   * @return constructed element
   */
  private final Element handleRequestReference(String[] requestReferences) {
    Element node = this.doc.createElementNS(XACML3_NS, "xacml-ctx:RequestReference");
    for(String reference : requestReferences) {
      Element anode = this.doc.createElementNS(XACML3_NS, "xacml-ctx:AttributesReference");
      anode.setAttribute("ReferenceId", reference);
      node.appendChild(anode);
    }
    return node;
  }

  /**
   * A simple class to temporarily hold the DOM Element representations of the
   * attributes of a specific XACML category, together with an optional
   * content document.
   */
  private static class CategoryWithReference {
    /**
     * null when only content has been added for the category.
     */
    List<Element> attributes;
    /**
     * null when only attributes have been added; a later addContent replaces it.
     */
    Document content;

    public CategoryWithReference(List<Element> attributes, Document content) {
      this.attributes = attributes;
      this.content = content;
    }
  }

}
