package com.alvivik.sdk.connections.pool.api;

/**
 * Pool-management operations shared by the pooled connection services. The implementations
 * delegate each getter and setter to the underlying pool, so setMaxWait is reflected by later
 * getMaxWait calls.
 */
public interface PoolableConnectionService {

  /**
   * Clears any objects sitting idle in the pool and closes the pool, releasing any associated resources.
   */
  public void close();
  
  /**
   * Returns cap on the number of objects that can be allocated by the pool (checked out to clients, or idle awaiting checkout) at a given time. 
   * When negative, there is no limit to the number of objects that can be managed by the pool at one time.
    
   * @return the cap on the number of active instances 
   */
  public int getMaxActive();

  /**
   * @return the current number of active connections controlled by the pool. 
   * This is only an estimate because the number may change as this method is invoked. 
   */
  public int getNumActive();
  
  /**
   * @return false if the pool can handle even infinite number of connections requests, otherwise the pool is bounded and true is returned
   */
  public boolean isBounded();
  
  /**
   * @return true if the pool is bounded and after the max number of connections is reached and subsequent requests are caused to wait (when doing the work of taking new resource or returning used resource, 
   * connection or a thread of execution, to some waiting list), otherwise return false
   */
  public boolean isBlocking();
  
  /**
   * @return the maximum number of miliseconds that the borrowObject() method should block before throwing an exception when the pool is exhausted 
   * and the "when exhausted" action is WHEN_EXHAUSTED_BLOCK. 
   * When less than or equal to 0, the borrowObject() method may block indefinitely.
   */
  public long getMaxWait();

  /**
   * Sets the maximum number of miliseconds that the borrowObject() method should block before throwing an exception when the pool is exhausted 
   * and the "when exhausted" action is WHEN_EXHAUSTED_BLOCK. 
   * When less than or equal to 0, the borrowObject() method may block indefinitely.
   * 
   * @param maxWait the maximum number of miliseconds to block
   */
  public void setMaxWait(long maxWait);
  
}
