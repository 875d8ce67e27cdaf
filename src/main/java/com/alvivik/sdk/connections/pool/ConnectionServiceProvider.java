package com.alvivik.sdk.connections.pool;

import com.alvivik.sdk.connections.PDPConnection;
import com.alvivik.sdk.connections.pool.api.PDPConnectionService;
import com.alvivik.sdk.connections.pool.impl.PDPConnectionServiceImpl;
import com.alvivik.sdk.connections.pool.impl.PoolablePDPConnectionFactory;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;

import java.io.InputStream;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Counterpart of BuildableConnectionServiceProvider for plain PDPConnection instances. Each
 * overload builds the same pool configuration as its namesake there.
 */
@Deprecated
public class ConnectionServiceProvider {
  
  /**
   * Returns an PDPConnectionService that from now on can be used to perform decisions.
   * The pool creates new connections whenever it is exhausted
   * 
   * @return a PDPConnectionService instance
   */
  public static PDPConnectionService createUnboundedPool() {
    PoolableObjectFactory<PDPConnection> objFactory = new PoolablePDPConnectionFactory();
    // Under WHEN_EXHAUSTED_GROW the pool creates connections past DEFAULT_MAX_ACTIVE whenever none
    // is idle. getMaxActive still reports that default while isBounded returns false, and
    // DEFAULT_MAX_WAIT is ignored.
    GenericObjectPool<PDPConnection> pool = new GenericObjectPool<PDPConnection>(objFactory, GenericObjectPool.DEFAULT_MAX_ACTIVE, GenericObjectPool.WHEN_EXHAUSTED_GROW, GenericObjectPool.DEFAULT_MAX_WAIT); 
    return new PDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an PDPConnectionService that from now on can be used to perform decisions.
   * The pool creates new connections whenever it is exhausted
   * 
   * @param is the InputStream holding the connection configuration
   *                                                                        
   * @return a PDPConnectionService instance
   */
  public static PDPConnectionService createUnboundedPool(final InputStream is) {
    // The stream is copied into memory once and shared by every connection the pool creates. It is
    // not closed here. A null stream throws IllegalArgumentException and a read error throws
    // RuntimeException.
    PoolableObjectFactory<PDPConnection> objFactory = new PoolablePDPConnectionFactory(is);
    GenericObjectPool<PDPConnection> pool = new GenericObjectPool<PDPConnection>(objFactory, GenericObjectPool.DEFAULT_MAX_ACTIVE, GenericObjectPool.WHEN_EXHAUSTED_GROW, GenericObjectPool.DEFAULT_MAX_WAIT); 
    return new PDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an PDPConnectionService that from now on can be used to perform decisions.
   * The pool creates new connections whenever it is exhausted
   * 
   * @param connProperties The connection properties held by the underlying PDPConnection instance
   *                                                                        
   * @return a PDPConnectionService instance
   */
  public static PDPConnectionService createUnboundedPool(final PDPConnectionProperties connProperties) {
    // Null properties are accepted and lead to default-configuration connections.
    PoolableObjectFactory<PDPConnection> objFactory = new PoolablePDPConnectionFactory(connProperties);
    GenericObjectPool<PDPConnection> pool = new GenericObjectPool<PDPConnection>(objFactory, GenericObjectPool.DEFAULT_MAX_ACTIVE, GenericObjectPool.WHEN_EXHAUSTED_GROW, GenericObjectPool.DEFAULT_MAX_WAIT); 
    return new PDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an PDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'. 
   * The application will be blocked for 'maxWait' miliseconds on attempts to get single connection
   * 
   * @param maxActive maximum number of connections that the pool can hand out
   * @param maxWait maximum number of miliseconds that the caller will be blocked waiting for a connection 
   *  
   * @return a PDPConnectionService instance
   */
  public static PDPConnectionService createBoundedBlockingPool(final int maxActive, final long maxWait) {
    PoolableObjectFactory<PDPConnection> objFactory = new PoolablePDPConnectionFactory(); 
    // Callers wait up to maxWait ms once maxActive connections are out, and a maxWait of 0 or less
    // waits without limit. A negative maxActive means the limit is never reached.
    GenericObjectPool<PDPConnection> pool = new GenericObjectPool<PDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, maxWait); 
    return new PDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an PDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'. 
   * The application will be blocked for 'maxWait' miliseconds on attempts to get single connection
   * 
   * @param connProperties The connection properties held by the underlying PDPConnection instance
   * @param maxActive maximum number of connections that the pool can hand out
   * @param maxWait maximum number of miliseconds that the caller will be blocked waiting for a connection 
   *  
   * @return a PDPConnectionService instance
   */
  public static PDPConnectionService createBoundedBlockingPool(final PDPConnectionProperties connProperties, final int maxActive, final long maxWait) {
    PoolableObjectFactory<PDPConnection> objFactory = new PoolablePDPConnectionFactory(connProperties);
    GenericObjectPool<PDPConnection> pool = new GenericObjectPool<PDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, maxWait); 
    return new PDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an PDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'. 
   * The application will be blocked for 'maxWait' miliseconds on attempts to get single connection
   * 
   * @param is the InputStream holding the connection configuration
   * @param maxActive maximum number of connections that the pool can hand out
   * @param maxWait maximum number of miliseconds that the caller will be blocked waiting for a connection 
   *  
   * @return a PDPConnectionService instance
   */
  public static PDPConnectionService createBoundedBlockingPool(final InputStream is, final int maxActive, final long maxWait) {
    PoolableObjectFactory<PDPConnection> objFactory = new PoolablePDPConnectionFactory(is);
    // Same stream rules as createUnboundedPool(InputStream): one full read, and the caller closes
    // the stream.
    GenericObjectPool<PDPConnection> pool = new GenericObjectPool<PDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, maxWait); 
    return new PDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an PDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'.
   * Exception will be thrown if there are 'maxActive' connections being used at the time of the attempt to get a connection for performing an evaluation.
   * 
   * @param maxActive maximum number of connections that the pool can hand out
   *  
   * @return a PDPConnectionService instance
   */
  public static PDPConnectionService createBoundedNonBlockingPool(final int maxActive) {
    PoolableObjectFactory<PDPConnection> objFactory = new PoolablePDPConnectionFactory(); 
    // Exhaustion fails immediately instead of waiting, so DEFAULT_MAX_WAIT is never used. The
    // borrow failure is rethrown by the service as PDPConnectionException.
    GenericObjectPool<PDPConnection> pool = new GenericObjectPool<PDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_FAIL, GenericObjectPool.DEFAULT_MAX_WAIT); 
    return new PDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an PDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'.
   * Exception will be thrown if there are 'maxActive' connections being used at the time of the attempt to get a connection for performing an evaluation.
   * 
   * @param connProperties The connection properties held by the underlying PDPConnection instance
   * @param maxActive maximum number of connections that the pool can hand out
   *  
   * @return a PDPConnectionService instance
   */
  public static PDPConnectionService createBoundedNonBlockingPool(final PDPConnectionProperties connProperties, final int maxActive) {
    PoolableObjectFactory<PDPConnection> objFactory = new PoolablePDPConnectionFactory(connProperties);
    GenericObjectPool<PDPConnection> pool = new GenericObjectPool<PDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_FAIL, GenericObjectPool.DEFAULT_MAX_WAIT); 
    return new PDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an PDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'.
   * Exception will be thrown if there are 'maxActive' connections being used at the time of the attempt to get a connection for performing an evaluation.
   * 
   * @param is the InputStream holding the connection configuration
   * @param maxActive maximum number of connections that the pool can hand out
   *  
   * @return a PDPConnectionService instance
   */
  public static PDPConnectionService createBoundedNonBlockingPool(final InputStream is, final int maxActive) {
    PoolableObjectFactory<PDPConnection> objFactory = new PoolablePDPConnectionFactory(is);
    GenericObjectPool<PDPConnection> pool = new GenericObjectPool<PDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_FAIL, GenericObjectPool.DEFAULT_MAX_WAIT); 
    return new PDPConnectionServiceImpl(pool);
  }
}
