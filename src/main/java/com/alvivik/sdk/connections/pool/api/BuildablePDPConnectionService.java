/*
 * Pooled connection service exposing BuildablePDPConnection operations plus pool controls.
 */
package com.alvivik.sdk.connections.pool.api;

import com.alvivik.sdk.connections.BuildablePDPConnection;

public interface BuildablePDPConnectionService extends BuildablePDPConnection, PoolableConnectionService {
  
}
