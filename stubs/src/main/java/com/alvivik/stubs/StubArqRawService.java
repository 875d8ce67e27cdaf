/* Stand-in for the maker's ARQ raw reverse-query service (not available here): computes from StubRules the constraints on the open attributes under which the asked decisions follow. */
package com.alvivik.stubs;

import com.alvivik.arqraw.request.v1.ARQRequestType;
import com.alvivik.arqraw.request.v1.ArqRawFaultType;
import com.alvivik.arqraw.v1.ArqRawPortType;
import com.alvivik.arqraw.v1.FaultsArqRawFault;
import com.alvivik.schema.arq.xacml3._1.ARQResponse;
import com.alvivik.schema.arq.xacml3._1.ApplyType;
import com.alvivik.schema.arq.xacml3._1.AtomicRequestConstraint;
import com.alvivik.schema.arq.xacml3._1.AttributeDesignatorType;
import com.alvivik.schema.arq.xacml3._1.AttributeValueType;
import com.alvivik.schema.arq.xacml3._1.BagType;
import com.alvivik.schema.arq.xacml3._1.ExtendedBooleanSetType;
import com.alvivik.schema.arq.xacml3._1.FunctionType;
import com.alvivik.schema.arq.xacml3._1.IndeterminateExpressionType;
import com.alvivik.schema.arq.xacml3._1.Match;
import com.alvivik.schema.arq.xacml3._1.MatchOrExpression;
import com.alvivik.schema.arq.xacml3._1.ObjectFactory;
import com.alvivik.schema.arq.xacml3._1.RequestConstraint;
import com.alvivik.schema.arq.xacml3._1.Status;
import com.alvivik.schema.arq.xacml3._1.StatusCode;
import com.alvivik.schema.partial_xacml._3_0.wd_17.v1.DefinedAttribute;
import com.alvivik.schema.partial_xacml._3_0.wd_17.v1.MixedCategory;
import com.alvivik.schema.partial_xacml._3_0.wd_17.v1.UndefinedCategory;
import com.alvivik.stubs.StubRules.Rule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.bind.JAXBElement;
import javax.xml.ws.Endpoint;

/**
 * The ARQ raw service. The open attributes are the ruled attributes of each UndefinedCategory and
 * each ruled DefinedAttribute of a MixedCategory that the known attributes (the XACML Request in
 * {@code any}) leave without a value. For an open attribute, "its values are permitted" is a
 * string-equal Match when its rule permits one value, else an all-of-any Apply over string-equal,
 * the attribute and the bag of permitted values. The answer per asked decision:
 * <ul>
 * <li>with no open attribute, or a known value the rules deny: one empty (unconditional) constraint
 * when the known values alone give that decision;</li>
 * <li>PERMIT: one constraint requiring every open attribute's condition TRUE;</li>
 * <li>DENY: one constraint per open attribute requiring its condition FALSE;</li>
 * <li>INDETERMINATE, when indeterminate results are not excluded: one constraint per open attribute
 * requiring INDET of the condition over an IndeterminateExpression (the attribute not resolved);</li>
 * <li>NOTAPPLICABLE: nothing, as the open attributes are ruled.</li>
 * </ul>
 * When indeterminate results are not excluded, the PERMIT and DENY constraints also require, per open
 * attribute, that the condition over the unresolved attribute be NOTINDET. Under context type TIP or
 * PATH each atomic constraint names its rule.
 */
@WebService(endpointInterface = "com.alvivik.arqraw.v1.ArqRawPortType", wsdlLocation = "/arqRaw/ArqRaw-v1.wsdl",
        serviceName = "ArqRawService", portName = "ArqRawPort", targetNamespace = "http://alvivik.com/arq/raw/service/v1")
public class StubArqRawService implements ArqRawPortType {

    static final String STRING = "http://www.w3.org/2001/XMLSchema#string";
    static final String STRING_EQUAL = "urn:oasis:names:tc:xacml:1.0:function:string-equal";
    static final String ALL_OF_ANY = "urn:oasis:names:tc:xacml:3.0:function:all-of-any";
    static final String MISSING_ATTRIBUTE = "urn:oasis:names:tc:xacml:1.0:status:missing-attribute";
    private static final List<String> DECISIONS = Arrays.asList("PERMIT", "DENY", "INDETERMINATE", "NOTAPPLICABLE");

    private final StubRules rules;

    private final ObjectFactory factory = new ObjectFactory();

    public StubArqRawService(StubRules rules) {
        this.rules = rules;
    }

    /**
     * Publishes the service at the address, for example http://127.0.0.1:8080/arq/ArqRawService.
     * @return the published endpoint; stop it to stop the service
     */
    public static Endpoint publish(String address, StubRules rules) {
        return Endpoint.publish(address, new StubArqRawService(rules));
    }

    @Override
    public ARQResponse evaluate(ARQRequestType request) throws FaultsArqRawFault {
        if (request == null || request.getPdpDecisions() == null) {
            throw fault("No ARQ request: PdpDecisions missing");
        }
        for (String decision : request.getPdpDecisions().getPdpDecision()) {
            if (!DECISIONS.contains(decision)) {
                throw fault("Unknown PDP decision: " + decision);
            }
        }
        Map<String, List<String>> known = request.getAny() == null ? Collections.<String, List<String>>emptyMap()
                : StubPdp.attributes3(StubPdp.children(request.getAny(), "Attributes"));
        List<Rule> open = new ArrayList<Rule>();
        for (UndefinedCategory category : request.getUndefinedCategory()) {
            for (Rule rule : rules.getRules()) {
                if (rule.category.equals(category.getCategoryId()) && !known.containsKey(rule.key())) {
                    open.add(rule);
                }
            }
        }
        for (MixedCategory category : request.getMixedCategory()) {
            for (DefinedAttribute attribute : category.getDefinedAttributes()) {
                Rule rule = rules.find(category.getCategoryId(), attribute.getAttributeId());
                if (rule != null && !known.containsKey(rule.key())) {
                    open.add(rule);
                }
            }
        }
        // PERMIT, DENY or NOTAPPLICABLE, as the PDP decision strings spell them
        String given = rules.decide(known, null).toUpperCase();
        boolean indet = !request.isExcludeIndeterminate();
        ARQResponse response = factory.createARQResponse();
        response.setExcludesIndet(request.isExcludeIndeterminate());
        List<RequestConstraint> constraints = response.getRequestConstraints();
        for (String decision : request.getPdpDecisions().getPdpDecision()) {
            if (open.isEmpty() || "DENY".equals(given)) {
                if (decision.equals(given)) {
                    constraints.add(factory.createRequestConstraint());
                }
                continue;
            }
            boolean permit = "PERMIT".equals(decision);
            RequestConstraint all = factory.createRequestConstraint();
            for (Rule rule : open) {
                RequestConstraint one = permit ? all : factory.createRequestConstraint();
                List<AtomicRequestConstraint> atomics = one.getAtomicRequestConstraints();
                String context = context(request.getContextType(), rule);
                if (permit || "DENY".equals(decision)) {
                    atomics.add(atomic(condition(rule), permit ? ExtendedBooleanSetType.TRUE : ExtendedBooleanSetType.FALSE, context));
                }
                if (indet && !"NOTAPPLICABLE".equals(decision)) {
                    atomics.add(atomic(unresolved(rule), "INDETERMINATE".equals(decision) ? ExtendedBooleanSetType.INDET
                            : ExtendedBooleanSetType.NOTINDET, context));
                }
                if (!permit && !atomics.isEmpty()) {
                    constraints.add(one);
                }
            }
            if (permit) {
                constraints.add(all);
            }
        }
        return response;
    }

    private static String context(String contextType, Rule rule) {
        return "TIP".equals(contextType) ? rule.key() : "PATH".equals(contextType) ? "stub-rules.txt/" + rule.key() : null;
    }

    private static FaultsArqRawFault fault(String message) {
        ArqRawFaultType info = new ArqRawFaultType();
        info.setMessage(message);
        return new FaultsArqRawFault(message, info);
    }

    private AtomicRequestConstraint atomic(MatchOrExpression matchOrExpression, ExtendedBooleanSetType set, String context) {
        AtomicRequestConstraint atomic = factory.createAtomicRequestConstraint();
        atomic.setMatchOrExpression(matchOrExpression);
        atomic.setExtendedBooleanSet(set);
        atomic.setPolicyContext(context);
        return atomic;
    }

    /** @return "the attribute's values are permitted": a Match for one permitted value, else an Apply */
    private MatchOrExpression condition(Rule rule) {
        AttributeDesignatorType designator = factory.createAttributeDesignatorType();
        designator.setCategory(rule.category);
        designator.setAttributeId(rule.attributeId);
        designator.setDataType(STRING);
        designator.setMustBePresent(false);
        MatchOrExpression condition = factory.createMatchOrExpression();
        if (rule.permitted.size() == 1) {
            Match match = factory.createMatch();
            match.setMatchId(STRING_EQUAL);
            match.setAttributeValue(value(rule.permitted.get(0)));
            match.setAttributeDesignator(designator);
            condition.setMatch(match);
        } else {
            condition.setApply(allOfAny(rule, factory.createAttributeDesignator(designator)));
        }
        return condition;
    }

    /** @return the condition over an IndeterminateExpression: the attribute could not be resolved */
    private MatchOrExpression unresolved(Rule rule) {
        StatusCode code = factory.createStatusCode();
        code.setValue(MISSING_ATTRIBUTE);
        Status status = factory.createStatus();
        status.setStatusCode(code);
        status.setStatusMessage(rule.key() + " not resolved");
        IndeterminateExpressionType values = factory.createIndeterminateExpressionType();
        values.setDataType(STRING);
        values.setIsBag(true);
        values.setStatus(status);
        MatchOrExpression condition = factory.createMatchOrExpression();
        condition.setApply(allOfAny(rule, factory.createIndeterminateExpression(values)));
        return condition;
    }

    /** @return all-of-any(string-equal, values, bag of the permitted values) */
    private ApplyType allOfAny(Rule rule, JAXBElement<?> values) {
        FunctionType function = factory.createFunctionType();
        function.setFunctionId(STRING_EQUAL);
        BagType bag = factory.createBagType();
        bag.setDataType(STRING);
        for (String permitted : rule.permitted) {
            bag.getExpressions().add(factory.createAttributeValue(value(permitted)));
        }
        ApplyType apply = factory.createApplyType();
        apply.setFunctionId(ALL_OF_ANY);
        apply.getExpressions().add(factory.createFunction(function));
        apply.getExpressions().add(values);
        apply.getExpressions().add(factory.createBag(bag));
        return apply;
    }

    private AttributeValueType value(String text) {
        AttributeValueType value = factory.createAttributeValueType();
        value.setDataType(STRING);
        value.getContent().add(text);
        return value;
    }
}
