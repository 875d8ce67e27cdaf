package com.alvivik.sdk.connections.pool;

import com.alvivik.sdk.connections.BuildablePDPConnection;
import com.alvivik.sdk.connections.pool.api.BuildablePDPConnectionService;
import com.alvivik.sdk.connections.pool.impl.BuildablePDPConnectionServiceImpl;
import com.alvivik.sdk.connections.pool.impl.PoolableBuildablePDPConnectionFactory;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;

import java.io.InputStream;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Static factories that pair a connection factory with a GenericObjectPool and wrap the pool in a
 * BuildablePDPConnectionService. Overloads differ in two ways: where connection settings come from
 * (defaults, properties or a configuration stream), and what the pool does when it is exhausted.
 */
public class BuildableConnectionServiceProvider {
  
  /**
   * Only static factory methods are offered, so no instance is needed.
   */
  private BuildableConnectionServiceProvider() {
    //should not be instantiated
  }
  
  /**
   * Returns an BuildablePDPConnectionService that from now on can be used to perform decisions.
   * The pool creates new connections whenever it is exhausted
   * 
   * @return a BuildablePDPConnectionService instance
   */
  public static BuildablePDPConnectionService createUnboundedPool() {
    PoolableObjectFactory<BuildablePDPConnection> objFactory = new PoolableBuildablePDPConnectionFactory();
    // WHEN_EXHAUSTED_GROW makes borrowObject create a new connection whenever none is idle, so
    // DEFAULT_MAX_ACTIVE is not a hard cap here. getMaxActive still reports that default while
    // isBounded returns false. DEFAULT_MAX_WAIT is not consulted under this action.
    GenericObjectPool<BuildablePDPConnection> pool = new GenericObjectPool<BuildablePDPConnection>(objFactory, GenericObjectPool.DEFAULT_MAX_ACTIVE, GenericObjectPool.WHEN_EXHAUSTED_GROW, GenericObjectPool.DEFAULT_MAX_WAIT); 
    return new BuildablePDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an BuildablePDPConnectionService that from now on can be used to perform decisions.
   * The pool creates new connections whenever it is exhausted
   * 
   * @param is the InputStream holding the connection configuration
   *                                                                        
   * @return a BuildablePDPConnectionService instance
   */
  public static BuildablePDPConnectionService createUnboundedPool(final InputStream is) {
    // The whole stream is read into memory here, once, and every pooled connection is built from
    // that copy. The stream is not closed, so the caller keeps ownership of it. A null stream
    // throws IllegalArgumentException and a read failure throws RuntimeException, both before any
    // pool exists.
    PoolableObjectFactory<BuildablePDPConnection> objFactory = new PoolableBuildablePDPConnectionFactory(is);
    GenericObjectPool<BuildablePDPConnection> pool = new GenericObjectPool<BuildablePDPConnection>(objFactory, GenericObjectPool.DEFAULT_MAX_ACTIVE, GenericObjectPool.WHEN_EXHAUSTED_GROW, GenericObjectPool.DEFAULT_MAX_WAIT); 
    return new BuildablePDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an BuildablePDPConnectionService that from now on can be used to perform decisions.
   * The pool creates new connections whenever it is exhausted
   * 
   * @param connProperties The connection properties held by the underlying PDPConnection instance
   *                                                                        
   * @return a BuildablePDPConnectionService instance
   */
  public static BuildablePDPConnectionService createUnboundedPool(final PDPConnectionProperties connProperties) {
    // A null connProperties is not rejected: the factory then falls back to its
    // default-configuration connection.
    PoolableObjectFactory<BuildablePDPConnection> objFactory = new PoolableBuildablePDPConnectionFactory(connProperties);
    GenericObjectPool<BuildablePDPConnection> pool = new GenericObjectPool<BuildablePDPConnection>(objFactory, GenericObjectPool.DEFAULT_MAX_ACTIVE, GenericObjectPool.WHEN_EXHAUSTED_GROW, GenericObjectPool.DEFAULT_MAX_WAIT); 
    return new BuildablePDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an BuildablePDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'. 
   * The application will be blocked for 'maxWait' miliseconds on attempts to get single connection
   * 
   * @param maxActive maximum number of connections that the pool can hand out
   * @param maxWait maximum number of miliseconds that the caller will be blocked waiting for a connection 
   *  
   * @return a BuildablePDPConnectionService instance
   */
  public static BuildablePDPConnectionService createBoundedBlockingPool(final int maxActive, final long maxWait) {
    PoolableObjectFactory<BuildablePDPConnection> objFactory = new PoolableBuildablePDPConnectionFactory();
    // Under WHEN_EXHAUSTED_BLOCK a caller waits up to maxWait ms for a returned connection and
    // then fails. A maxWait of 0 or less waits indefinitely, and a negative maxActive removes the
    // cap, so the pool never blocks.
    GenericObjectPool<BuildablePDPConnection> pool = new GenericObjectPool<BuildablePDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, maxWait);
    return new BuildablePDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an BuildablePDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'. 
   * The application will be blocked for 'maxWait' miliseconds on attempts to get single connection
   * 
   * @param connProperties The connection properties held by the underlying PDPConnection instance
   * @param maxActive maximum number of connections that the pool can hand out
   * @param maxWait maximum number of miliseconds that the caller will be blocked waiting for a connection 
   *  
   * @return a BuildablePDPConnectionService instance
   */
  public static BuildablePDPConnectionService createBoundedBlockingPool(final PDPConnectionProperties connProperties, final int maxActive, final long maxWait) {
    // A null connProperties falls back to default-configuration connections, as in the unbounded
    // variant.
    PoolableObjectFactory<BuildablePDPConnection> objFactory = new PoolableBuildablePDPConnectionFactory(connProperties);
    GenericObjectPool<BuildablePDPConnection> pool = new GenericObjectPool<BuildablePDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, maxWait);
    return new BuildablePDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an BuildablePDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'. 
   * The application will be blocked for 'maxWait' miliseconds on attempts to get single connection
   * 
   * @param is the InputStream holding the connection configuration
   * @param maxActive maximum number of connections that the pool can hand out
   * @param maxWait maximum number of miliseconds that the caller will be blocked waiting for a connection 
   *  
   * @return a BuildablePDPConnectionService instance
   */
  public static BuildablePDPConnectionService createBoundedBlockingPool(final InputStream is, final int maxActive, final long maxWait) {
    // The stream is read fully and only once here; null or unreadable input fails before the pool
    // exists.
    PoolableObjectFactory<BuildablePDPConnection> objFactory = new PoolableBuildablePDPConnectionFactory(is);
    GenericObjectPool<BuildablePDPConnection> pool = new GenericObjectPool<BuildablePDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, maxWait);
    return new BuildablePDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an BuildablePDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'.
   * Exception will be thrown if there are 'maxActive' connections being used at the time of the attempt to get a connection for performing an evaluation.
   * 
   * @param maxActive maximum number of connections that the pool can hand out
   *  
   * @return a BuildablePDPConnectionService instance
   */
  public static BuildablePDPConnectionService createBoundedNonBlockingPool(final int maxActive) {
    PoolableObjectFactory<BuildablePDPConnection> objFactory = new PoolableBuildablePDPConnectionFactory();
    // WHEN_EXHAUSTED_FAIL makes borrowObject throw at once when maxActive connections are out, so
    // DEFAULT_MAX_WAIT has no effect. Evaluate calls see that as PDPConnectionException, and
    // getBuilder sees it as IllegalStateException.
    GenericObjectPool<BuildablePDPConnection> pool = new GenericObjectPool<BuildablePDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_FAIL, GenericObjectPool.DEFAULT_MAX_WAIT);
    return new BuildablePDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an BuildablePDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'.
   * Exception will be thrown if there are 'maxActive' connections being used at the time of the attempt to get a connection for performing an evaluation.
   * 
   * @param connProperties The connection properties held by the underlying PDPConnection instance
   * @param maxActive maximum number of connections that the pool can hand out
   *  
   * @return a BuildablePDPConnectionService instance
   */
  public static BuildablePDPConnectionService createBoundedNonBlockingPool(final PDPConnectionProperties connProperties, final int maxActive) {
    PoolableObjectFactory<BuildablePDPConnection> objFactory = new PoolableBuildablePDPConnectionFactory(connProperties);
    GenericObjectPool<BuildablePDPConnection> pool = new GenericObjectPool<BuildablePDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_FAIL, GenericObjectPool.DEFAULT_MAX_WAIT); 
    return new BuildablePDPConnectionServiceImpl(pool);
  }
  
  /**
   * Returns an BuildablePDPConnectionService that from now on can be used to perform decisions.
   * The number of connections that the pool can hand out is limited to 'maxActive'.
   * Exception will be thrown if there are 'maxActive' connections being used at the time of the attempt to get a connection for performing an evaluation.
   * 
   * @param is the InputStream holding the connection configuration
   * @param maxActive maximum number of connections that the pool can hand out
   *  
   * @return a BuildablePDPConnectionService instance
   */
  public static BuildablePDPConnectionService createBoundedNonBlockingPool(final InputStream is, final int maxActive) {
    // Stream handling is the same as in createUnboundedPool(InputStream): one full read, and the
    // caller closes the stream.
    PoolableObjectFactory<BuildablePDPConnection> objFactory = new PoolableBuildablePDPConnectionFactory(is);
    GenericObjectPool<BuildablePDPConnection> pool = new GenericObjectPool<BuildablePDPConnection>(objFactory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_FAIL, GenericObjectPool.DEFAULT_MAX_WAIT); 
    return new BuildablePDPConnectionServiceImpl(pool);
  }
}
