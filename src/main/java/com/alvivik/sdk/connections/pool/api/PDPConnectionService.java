/*
 * Deprecated pooled service combining PDPConnection operations with pool controls.
 */
package com.alvivik.sdk.connections.pool.api;

import com.alvivik.sdk.connections.PDPConnection;

@Deprecated
public interface PDPConnectionService extends PDPConnection, PoolableConnectionService {
    
}
