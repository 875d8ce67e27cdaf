/*
 * Implements a pooled PDP evaluation service. Each public evaluate or evaluateWithTrace call wraps
 * its arguments in a small ConnectionFunction object and hands that object to the inherited
 * applyFunctionToPooledObject. The only state involved is the GenericObjectPool passed to the
 * superclass at construction, since this class declares no fields of its own. Each nested function
 * class stores its arguments in final fields when it is built. In apply, it makes exactly one
 * matching call on the connection it receives and lets any PDPConnectionException pass through.
 */
package com.alvivik.sdk.connections.pool.impl;

import com.alvivik.sdk.connections.PDPConnection;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.connections.pool.api.PDPConnectionService;
import com.alvivik.sdk.context.SDKResponse;
import com.alvivik.sdk.context.SDKResponseWithTrace;
import com.alvivik.xacml.reqresp.Request;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.w3c.dom.Element;

/**
 * <b>Deprecated.</b>
 * <p>
 * <p>A connection to a Policy Decision Point, based on Apache Commons Pool</p>.
 * <p>When the {@code evaluate} or {@code evaluateWithTrace} functions are used
 * this class borrows a connection from the pool and applies the evaluation to it.
 * <p>
 * <p>To create a PDPConnectionService, you should first create a GenericObjectPool
 * and then construct a new PDPConnectionServiceImpl as in the following
 * example:
 * <p>
 * <pre>
 * PoolablePDPConnectionFactory pooledPDPConnFactory =
 *     new PoolablePDPConnectionFactory(propFileIS);
 * GenericObjectPool&lt;PDPConnection&gt; pool =
 *     new GenericObjectPool&lt;&gt;(pooledPDPConnFactory, poolConfig);
 * PDPConnectionService conn = new PDPConnectionServiceImpl(pool);
 * </pre>
 *
 * @deprecated
 */
@Deprecated
public class PDPConnectionServiceImpl extends AbstractPDPConnectionService<PDPConnection> implements PDPConnectionService {
    /**
     * The pool is handed straight to the superclass, and its objects must be PDPConnection
     * instances, because every nested function's apply takes a PDPConnection.
     */
    public PDPConnectionServiceImpl(GenericObjectPool<PDPConnection> pool) {
        super(pool);
    }

    /**
     * The overrides without a transaction id differ only in argument type (XACML Request or DOM
     * Element) and in whether the trace variant is wanted. The nested class chosen is what selects
     * the connection method that gets called.
     */
    @Override
    public SDKResponse evaluate(Request request) throws PDPConnectionException {
        EvaluateRequest evaluateFunction = new EvaluateRequest(request);
        return applyFunctionToPooledObject(evaluateFunction);
    }

    @Override
    public SDKResponseWithTrace evaluateWithTrace(Request request) throws PDPConnectionException {
        ConnectionFunction<SDKResponseWithTrace, PDPConnection> evaluateFunction = new EvaluateRequestWithTrace(request);
        return applyFunctionToPooledObject(evaluateFunction);
    }

    @Override
    public SDKResponse evaluate(Element request) throws PDPConnectionException {
        EvaluateElement evaluateFunction = new EvaluateElement(request);
        return applyFunctionToPooledObject(evaluateFunction);
    }

    @Override
    public SDKResponseWithTrace evaluateWithTrace(Element request) throws PDPConnectionException {
        ConnectionFunction<SDKResponseWithTrace, PDPConnection> evaluateFunction = new EvaluateElementWithTrace(request);
        return applyFunctionToPooledObject(evaluateFunction);
    }

    /**
     * This method builds the same function as evaluateWithTrace(Request, String), so the
     * connection's trace-producing call is made. Its result is returned through the SDKResponse
     * return type.
     */
    public SDKResponse evaluate(Request request, String transactionId) throws PDPConnectionException {
        ConnectionFunction<SDKResponseWithTrace, PDPConnection> evaluateFunction = new EvaluateRequestWithTraceAndTransactionId(request, transactionId);
        return applyFunctionToPooledObject(evaluateFunction);
    }

    @Override
    public SDKResponseWithTrace evaluateWithTrace(Request request, String transactionId) throws PDPConnectionException {
        ConnectionFunction<SDKResponseWithTrace, PDPConnection> evaluateFunction = new EvaluateRequestWithTraceAndTransactionId(request, transactionId);
        return applyFunctionToPooledObject(evaluateFunction);
    }

    @Override
    public SDKResponse evaluate(Element request, String transactionId) throws PDPConnectionException {
        // This is the only transaction-id function without trace, so its type parameter is
        // SDKResponse rather than SDKResponseWithTrace.
        ConnectionFunction<SDKResponse, PDPConnection> evaluateFunction = new EvaluateElementWithTransactionId(request, transactionId);
        return applyFunctionToPooledObject(evaluateFunction);
    }

    @Override
    public SDKResponseWithTrace evaluateWithTrace(Element request, String transactionId) throws PDPConnectionException {
        ConnectionFunction<SDKResponseWithTrace, PDPConnection> evaluateFunction = new EvaluateElementWithTraceAndTransactionId(request, transactionId);
        return applyFunctionToPooledObject(evaluateFunction);
    }

    /**
     * The function objects cannot change once built, so one instance gives the same call on
     * whichever connection it is applied to. The request and transaction id are forwarded
     * unchanged, with no null check.
     */
    private static class EvaluateRequestWithTraceAndTransactionId implements ConnectionFunction<SDKResponseWithTrace, PDPConnection> {
        private final Request request;
        private final String transactionId;

        private EvaluateRequestWithTraceAndTransactionId(Request request, String transactionId) {
            this.request = request;
            this.transactionId = transactionId;
        }

        @Override
        public SDKResponseWithTrace apply(PDPConnection pdpConnection) throws PDPConnectionException {
            // A PDPConnectionException thrown by the connection is not caught here and goes back
            // through applyFunctionToPooledObject to the caller of the public method.
            return pdpConnection.evaluateWithTrace(request, transactionId);
        }
    }


    private static class EvaluateElementWithTraceAndTransactionId implements ConnectionFunction<SDKResponseWithTrace, PDPConnection> {
        private final Element element;
        private final String transactionId;

        private EvaluateElementWithTraceAndTransactionId(Element element, String transactionId) {
            this.element = element;
            this.transactionId = transactionId;
        }

        @Override
        public SDKResponseWithTrace apply(PDPConnection pdpConnection) throws PDPConnectionException {
            return pdpConnection.evaluateWithTrace(element, transactionId);
        }
    }


    /**
     * This mirrors EvaluateElementWithTraceAndTransactionId, but calls the plain evaluate, so no
     * trace element is requested from the connection.
     */
    private static class EvaluateElementWithTransactionId implements ConnectionFunction<SDKResponse, PDPConnection> {
        private final Element element;
        private final String transactionId;

        private EvaluateElementWithTransactionId(Element element, String transactionId) {
            this.element = element;
            this.transactionId = transactionId;
        }

        @Override
        public SDKResponse apply(PDPConnection con) throws PDPConnectionException {
            return con.evaluate(element, transactionId);
        }
    }


    private static class EvaluateElementWithTrace implements ConnectionFunction<SDKResponseWithTrace, PDPConnection> {
        private final Element element;

        private EvaluateElementWithTrace(Element element) {
            this.element = element;
        }

        @Override
        public SDKResponseWithTrace apply(PDPConnection con) throws PDPConnectionException {
            return con.evaluateWithTrace(element);
        }
    }

    private static class EvaluateRequestWithTrace implements ConnectionFunction<SDKResponseWithTrace, PDPConnection> {
        private final Request request;

        private EvaluateRequestWithTrace(Request request) {
            this.request = request;
        }

        @Override
        public SDKResponseWithTrace apply(PDPConnection pdpConnection) throws PDPConnectionException {
            return pdpConnection.evaluateWithTrace(request);
        }
    }


    /**
     * The single-argument functions cover the simplest case, with no transaction id and no trace.
     * EvaluateElement and EvaluateRequest differ only in the overload they pick on the connection.
     */
    private static class EvaluateElement implements ConnectionFunction<SDKResponse, PDPConnection> {
        private final Element element;

        private EvaluateElement(Element element) {
            this.element = element;
        }

        @Override
        public SDKResponse apply(PDPConnection con) throws PDPConnectionException {
            return con.evaluate(element);
        }
    }

    private static class EvaluateRequest implements ConnectionFunction<SDKResponse, PDPConnection> {

        private final Request request;

        private EvaluateRequest(Request element) {
            this.request = element;
        }

        @Override
        public SDKResponse apply(PDPConnection con) throws PDPConnectionException {
            return con.evaluate(request);
        }
    }


}
