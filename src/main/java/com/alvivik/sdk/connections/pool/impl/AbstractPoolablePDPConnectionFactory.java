/*
 * Base commons-pool factory that builds PDP connections from one of three sources chosen at
 * construction: connection properties, a configuration blob read from a stream, or the no-argument
 * default. makeObject dispatches to the matching abstract builder. The other lifecycle hooks do
 * nothing, and validation always passes, so the pool never discards a connection as invalid.
 */
package com.alvivik.sdk.connections.pool.impl;

import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.pool.PoolableObjectFactory;

public abstract class AbstractPoolablePDPConnectionFactory<T> implements PoolableObjectFactory<T> {
  
  private PDPConnectionProperties props;
  /**
   * Holds all of the stream's bytes, so every new pooled connection is built from the same
   * configuration without rereading the stream.
   */
  private byte[] cfgBlob;
  
  public AbstractPoolablePDPConnectionFactory() {
    
  }
  
  public AbstractPoolablePDPConnectionFactory(PDPConnectionProperties props) {
    this.props = props;
  }
  
  public AbstractPoolablePDPConnectionFactory(final InputStream is) {
    try {
      if (is == null) {
        throw new IllegalArgumentException("Inputstream cannot be null");
      }
      // The stream is read to its end here in the constructor and is not closed, so the caller
      // still owns it.
      cfgBlob = IOUtils.toByteArray(is);
    } catch (IOException e) {
      throw new RuntimeException("Failed to read from the provided input stream", e);
    }
  }

  @Override
  public T makeObject() throws Exception {
    T conn;
    // Properties take precedence over the blob; if neither was set, for example when null is
    // passed to the properties constructor, the default builder is used.
    if (props != null) {
      conn = getPDPConnectionWithProps(props);
    } else if (cfgBlob != null) {
      conn = getPDPConnectionWithCfgBlob(cfgBlob);
    } else {
      conn = getPDPConnection();
    } 
    return conn;
  }

  abstract protected T getPDPConnection() throws IOException, PDPConnectionException;
  
  abstract protected T getPDPConnectionWithCfgBlob(byte[] cfgBlob) throws PDPConnectionException;
  
  abstract protected T getPDPConnectionWithProps(PDPConnectionProperties props) throws PDPConnectionException;

  @Override
  public void destroyObject(T obj) throws Exception {
    //nothing to do here
  }

  @Override
  public boolean validateObject(T obj) {
    return true;
  }

  @Override
  public void activateObject(T obj) throws Exception {
    //nothing to do here
  }

  @Override
  public void passivateObject(T obj) throws Exception {
    //nothing to do here
  }

}
