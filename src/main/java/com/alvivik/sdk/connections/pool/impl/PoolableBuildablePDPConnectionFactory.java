/*
 * Supplies BuildablePDPConnection instances to the pooling base class by implementing its three
 * creation hooks. Each hook delegates to a static BuildablePDPConnectionFactory.getPDPConnection
 * overload: one with no arguments, one with an input stream and one with a properties object. The
 * constructors only pass the configuration on to the superclass.
 */
package com.alvivik.sdk.connections.pool.impl;

import com.alvivik.sdk.connections.BuildablePDPConnection;
import com.alvivik.sdk.connections.BuildablePDPConnectionFactory;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PoolableBuildablePDPConnectionFactory extends AbstractPoolablePDPConnectionFactory<BuildablePDPConnection> {
    public PoolableBuildablePDPConnectionFactory() {
    }

    public PoolableBuildablePDPConnectionFactory(PDPConnectionProperties props) {
        super(props);
    }

    public PoolableBuildablePDPConnectionFactory(InputStream is) {
        super(is);
    }

    @Override
    protected BuildablePDPConnection getPDPConnection() throws IOException, PDPConnectionException {
        return BuildablePDPConnectionFactory.getPDPConnection();
    }

    @Override
    protected BuildablePDPConnection getPDPConnectionWithCfgBlob(byte[] cfgBlob) throws PDPConnectionException {
        // The byte blob is read through a ByteArrayInputStream, whose close has no effect, so
        // leaving the stream unclosed holds no resource. A null blob fails with a
        // NullPointerException in the stream constructor.
        return BuildablePDPConnectionFactory.getPDPConnection(new ByteArrayInputStream(cfgBlob));
    }

    @Override
    protected BuildablePDPConnection getPDPConnectionWithProps(PDPConnectionProperties props) throws PDPConnectionException {
        return BuildablePDPConnectionFactory.getPDPConnection(props);
    }
}
