/*
 * Wraps a commons-pool GenericObjectPool to answer the pool queries of PoolableConnectionService
 * and to run work on a borrowed connection. Subclasses pass each operation as a ConnectionFunction
 * to applyFunctionToPooledObject. That method borrows a connection, applies the function and hands
 * the connection back to the pool, turning each failure into a PDPConnectionException. The pool is
 * shared by every caller of the service.
 */
package com.alvivik.sdk.connections.pool.impl;

import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.connections.pool.api.PoolableConnectionService;

import org.apache.commons.pool.impl.GenericObjectPool;

public abstract class AbstractPDPConnectionService<C> implements PoolableConnectionService {
  
  protected static final String UNABLE_TO_GET_CONNECTION_ERR_MSG = "Unable to get the connection from the pool";
  protected static final String UNABLE_TO_RETURN_CONNECTION_ERR_MSG = "Unable to return the connection to the pool";
  protected static final String EVALUATION_EXCEPTION_ERR_MSG = "Evaluation throw an exception. Connection will be reset."; 
  
  /**
   * Shared by every call; its exhaustion action and maxActive decide what isBounded and isBlocking
   * report.
   */
  protected GenericObjectPool<C> pool;
  
  public AbstractPDPConnectionService(final GenericObjectPool<C> pool) {
    this.pool = pool;
  }
  
  @Override
  public void close() {
    try {
      // Idle connections are cleared before the pool is closed; any exception from either step is
      // rethrown as an unchecked RuntimeException.
      pool.clear();
      pool.close();
    } catch (Exception e) {
      throw new RuntimeException("Failed to close the pool", e);
    }
  }

  @Override
  public int getMaxActive() {
    return pool.getMaxActive();
  }

  @Override
  public int getNumActive() {
    return pool.getNumActive();
  }

  @Override
  public boolean isBounded() {
    // The grow action and a negative maxActive (no limit) count as unbounded.
    boolean bounded = true;
    if (pool.getWhenExhaustedAction() == GenericObjectPool.WHEN_EXHAUSTED_GROW || pool.getMaxActive() < 0) {
      bounded = false;
    }    
    return bounded;
  }
  
  @Override
  public boolean isBlocking() {
    boolean blocking = false;
    // Blocking needs both the block action and a limit: for example, WHEN_EXHAUSTED_BLOCK with
    // maxActive -1 reports false.
    if (pool.getWhenExhaustedAction() == GenericObjectPool.WHEN_EXHAUSTED_BLOCK && pool.getMaxActive() >= 0) {
      blocking = true;
    }
    return blocking;
  }
  
  @Override
  public long getMaxWait() {
    return pool.getMaxWait();
  }
  
  @Override
  public void setMaxWait(long milisec) {
    pool.setMaxWait(milisec);
  }
  
  /**
   * Works as borrow, apply, return. A borrow failure throws before anything is applied, and any
   * exception from the function, including a PDPConnectionException, is rewrapped with the
   * evaluation message.
   */
  protected <T> T applyFunctionToPooledObject(ConnectionFunction<T, C> function) throws PDPConnectionException {
    T resp = null;
    C conn = null;
    boolean objectReturnFailure = false;
    Throwable objectReturnFailureException = null;
    
    try {
      conn = pool.borrowObject();
    } catch (Exception e) {
      throw new PDPConnectionException(UNABLE_TO_GET_CONNECTION_ERR_MSG, e);
    }
    
    try {
      resp = function.apply(conn);
    } catch (Exception e) {
      throw new PDPConnectionException(EVALUATION_EXCEPTION_ERR_MSG, e);
    } finally {
      if (conn != null) {
        try {
          pool.returnObject(conn);
        } catch (Exception e) {
          objectReturnFailure = true;
          objectReturnFailureException = e;
        }
      }
    }
    // Reached only when the function succeeded, so a failed return is reported in place of the
    // result.
    if (objectReturnFailure) {
      throw new PDPConnectionException(UNABLE_TO_RETURN_CONNECTION_ERR_MSG,
        objectReturnFailureException);
    }
    
    return resp;
  }

  
  
  /**
   * One operation on a borrowed connection; implementations should not keep the connection,
   * because it goes back to the pool right after apply.
   */
  protected interface ConnectionFunction<T, C> {
    T apply(C conn) throws PDPConnectionException;
  }
  
}
