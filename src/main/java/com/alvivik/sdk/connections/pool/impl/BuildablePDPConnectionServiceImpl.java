/*
 * Pooled implementation of BuildablePDPConnectionService. Each call borrows a
 * BuildablePDPConnection from the GenericObjectPool, delegates to it, and returns it through
 * applyFunctionToPooledObject. Every public method maps to one ConnectionFunction, either the
 * shared request-builder constant or a small static class that captures that call's arguments.
 * This keeps borrowing, returning and exception wrapping in the inherited helper. The provider
 * factories build it over a pool whose exhaustion policy they choose.
 */
package com.alvivik.sdk.connections.pool.impl;

import com.alvivik.sdk.connections.BuildablePDPConnection;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.connections.pool.api.BuildablePDPConnectionService;
import com.alvivik.sdk.context.PDPRequestBuilder;
import com.alvivik.sdk.context.SDKResponse;
import com.alvivik.sdk.context.SDKResponseWithTrace;

import org.apache.commons.pool.impl.GenericObjectPool;

public class BuildablePDPConnectionServiceImpl extends AbstractPDPConnectionService<BuildablePDPConnection> implements BuildablePDPConnectionService {
  
  /**
   * Stateless, so a single instance is shared by all callers and threads.
   */
  private static final ConnectionFunction<PDPRequestBuilder, BuildablePDPConnection> GET_REQUEST_BUILDER_FUNC = new ConnectionFunction<PDPRequestBuilder, BuildablePDPConnection>() {

    @Override
    public PDPRequestBuilder apply(BuildablePDPConnection pdpConnection) {
      return pdpConnection.getBuilder();
    }
    
  };
  
  /**
   * The base class keeps the pool; this class reaches it only through applyFunctionToPooledObject
   * and the inherited pool queries.
   */
  public BuildablePDPConnectionServiceImpl(GenericObjectPool<BuildablePDPConnection> pool) {
    super(pool);
  }

  @Override
  public PDPRequestBuilder getBuilder() {
    // getBuilder declares no checked exception, so any borrow, apply or return failure surfaces as
    // IllegalStateException with the get-connection message, whatever the actual cause.
    try {
      return applyFunctionToPooledObject(GET_REQUEST_BUILDER_FUNC);
    } catch (PDPConnectionException p) {
      throw new IllegalStateException(UNABLE_TO_GET_CONNECTION_ERR_MSG, p);
    }
  }

  @Override
  public SDKResponse evaluate(final PDPRequestBuilder requestBuilder) throws PDPConnectionException {
    // A new function object per call carries this request's arguments into the pooled call.
    ConnectionFunction<SDKResponse, BuildablePDPConnection> evaluateFunction = new Evaluate(requestBuilder);
    return applyFunctionToPooledObject(evaluateFunction);
  }
  
  public SDKResponse evaluate(final PDPRequestBuilder requestBuilder, final String transactionId) throws PDPConnectionException {
    ConnectionFunction<SDKResponse, BuildablePDPConnection> evaluateFunction = new EvaluateWithTransactionId(requestBuilder, transactionId); 
    return applyFunctionToPooledObject(evaluateFunction);
  }

  @Override
  public SDKResponseWithTrace evaluateWithTrace(final PDPRequestBuilder requestBuilder) throws PDPConnectionException {
    ConnectionFunction<SDKResponseWithTrace, BuildablePDPConnection> evaluateFunction = new EvaluateWithTrace(requestBuilder); 
    return applyFunctionToPooledObject(evaluateFunction);
  }
  
  @Override
  public SDKResponseWithTrace evaluateWithTrace(final PDPRequestBuilder requestBuilder, final String transactionId) throws PDPConnectionException {
    // Typed as the concrete class rather than ConnectionFunction; the helper infers
    // SDKResponseWithTrace from it either way.
    EvaluateWithTraceAndTransactionId evaluateFunction = new EvaluateWithTraceAndTransactionId(requestBuilder, transactionId); 
    return applyFunctionToPooledObject(evaluateFunction);
  }
  
  /**
   * The static nested classes hold only their captured arguments in final fields, with no
   * reference to the enclosing service.
   */
  private static class EvaluateWithTraceAndTransactionId implements ConnectionFunction<SDKResponseWithTrace, BuildablePDPConnection> {
    private final PDPRequestBuilder requestBuilder;
    private final String transactionId;
    private EvaluateWithTraceAndTransactionId(final PDPRequestBuilder requestBuilder, final String transactionId) {
      this.requestBuilder = requestBuilder;
      this.transactionId = transactionId;
    }
    @Override
    public SDKResponseWithTrace apply(BuildablePDPConnection pdpConnection) throws PDPConnectionException {
      return pdpConnection.evaluateWithTrace(requestBuilder, transactionId);
    }
  }
  
  /**
   * Each apply makes exactly one call on the borrowed connection, so one evaluation holds one
   * pooled connection for its whole duration.
   */
  private static class EvaluateWithTrace implements ConnectionFunction<SDKResponseWithTrace, BuildablePDPConnection> {
    private final PDPRequestBuilder requestBuilder;
    private EvaluateWithTrace(final PDPRequestBuilder requestBuilder) {
      this.requestBuilder = requestBuilder;
    }
    @Override
    public SDKResponseWithTrace apply(BuildablePDPConnection pdpConnection) throws PDPConnectionException {
      return pdpConnection.evaluateWithTrace(requestBuilder);
    }
  }
  
  private static class Evaluate implements ConnectionFunction<SDKResponse, BuildablePDPConnection> {
    private final PDPRequestBuilder requestBuilder;
    private Evaluate(final PDPRequestBuilder requestBuilder) {
      this.requestBuilder = requestBuilder;
    }
    @Override
    public SDKResponse apply(BuildablePDPConnection pdpConnection) throws PDPConnectionException {
      return pdpConnection.evaluate(requestBuilder);
    }
  }
  
  private static class EvaluateWithTransactionId implements ConnectionFunction<SDKResponse, BuildablePDPConnection> {
    private final PDPRequestBuilder requestBuilder;
    private final String transactionId;
    private EvaluateWithTransactionId(final PDPRequestBuilder requestBuilder, final String transactionId) {
      this.requestBuilder = requestBuilder;
      this.transactionId = transactionId;
    }
    @Override
    public SDKResponse apply(BuildablePDPConnection pdpConnection) throws PDPConnectionException {
      return pdpConnection.evaluateWithTrace(requestBuilder, transactionId);
    }
  }
}
