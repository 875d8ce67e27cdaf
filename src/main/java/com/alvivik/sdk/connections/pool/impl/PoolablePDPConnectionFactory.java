package com.alvivik.sdk.connections.pool.impl;

import com.alvivik.sdk.connections.PDPConnection;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.connections.PDPConnectionFactory;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <b>Deprecated! Use {@link PoolableBuildablePDPConnectionFactory} instead.</b>
 * <p>
 * <p>This class is used to produce instances of {@link PDPConnection} that can
 * be pooled. <strong>This class is for use with Apache Commons Pool.</strong>
 * <p>
 * <p>This class provides a way for an application to provide {@link PDPConnection}
 * instances to the pool based on the application's own preferred configuration.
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
 * @deprecated Use {@link PoolableBuildablePDPConnectionFactory} instead
 */
@Deprecated
public class PoolablePDPConnectionFactory extends
        AbstractPoolablePDPConnectionFactory<PDPConnection> {

    /**
     * Create an instance of the pooled connection factory.
     */
    public PoolablePDPConnectionFactory() {
    }

    /**
     * Create an instance of the pooled connection factory.
     *
     * @param props {@link PDPConnectionProperties} with connection configuration
     */

    public PoolablePDPConnectionFactory(PDPConnectionProperties props) {
        super(props);

    }

    /**
     * Create an instance of the pooled connection factory.
     *
     * @param is InputStream for application properties file
     */
    public PoolablePDPConnectionFactory(InputStream is) {
        super(is);
    }

    /**
     * This hook uses PDPConnectionFactory's default configuration. Unlike the other two hooks, it
     * may also throw IOException.
     */
    @Override
    protected PDPConnection getPDPConnection() throws IOException,
            PDPConnectionException {
        return PDPConnectionFactory.getPDPConnection();
    }

    @Override
    protected PDPConnection getPDPConnectionWithCfgBlob(byte[] cfgBlob)
            throws PDPConnectionException {
        // A fresh stream per call starts at the first byte, so the same blob can create every
        // pooled connection rather than only the first.
        return PDPConnectionFactory.getPDPConnection(new ByteArrayInputStream(
                cfgBlob));
    }

    @Override
    protected PDPConnection getPDPConnectionWithProps(
            PDPConnectionProperties props) throws PDPConnectionException {
        // The same properties object is passed on for each connection this hook creates.
        return PDPConnectionFactory.getPDPConnection(props);
    }
}
