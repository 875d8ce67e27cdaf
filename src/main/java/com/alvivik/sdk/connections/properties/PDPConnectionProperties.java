package com.alvivik.sdk.connections.properties;

import com.alvivik.sdk.connections.PDPConnection;
import com.alvivik.sdk.utility.SDKLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The settings of a PDP connection, held by key name. The driver key names the connection class
 * that uses them.
 */
public class PDPConnectionProperties {

    public static final DescriptiveKey KEY_PDP_DRIVER = new DescriptiveKey.Mandatory("driver", "The fully qualified class name of the PDPConnection implementation");
    public static final DescriptiveKey KEY_TIMEOUT_CONNECT = new DescriptiveKey("timeout.connect", "Connect timeout in milliseconds");
    public static final DescriptiveKey KEY_TIMEOUT_READ = new DescriptiveKey("timeout.read", "Read timeout in milliseconds");
    public static final DescriptiveKey KEY_TRACE_NAMESPACE = new DescriptiveKey("trace.namespace", "Namespace of the trace element");
    public static final DescriptiveKey KEY_TRACE_ELEMENT_NAME = new DescriptiveKey("trace.name", "Local name of the trace element");

    private static final SDKLogger logger = new SDKLogger(PDPConnectionProperties.class);

    /** The registered keys, by id. */
    private final Map<String, DescriptiveKey> keys = new LinkedHashMap<String, DescriptiveKey>();

    /** The values, by key id; a missing or null value means unset. */
    private final Map<String, String> values = new HashMap<String, String>();

    public PDPConnectionProperties(Class<? extends PDPConnection> connectionClass) {
        setProperty(KEY_PDP_DRIVER, connectionClass.getName());
        setProperty(KEY_TIMEOUT_CONNECT, null);
        setProperty(KEY_TIMEOUT_READ, null);
        setProperty(KEY_TRACE_NAMESPACE, "http://alvivik.com/delegent/trace");
        setProperty(KEY_TRACE_ELEMENT_NAME, "Trace");
    }

    /** Registers the key and sets its value; null unsets it. */
    public void setProperty(DescriptiveKey key, String value) {
        keys.put(key.id(), key);
        values.put(key.id(), value);
    }

    public String getProperty(DescriptiveKey key) {
        return values.get(key.id());
    }

    /** Copies every entry by its name. */
    public void setProperties(Properties properties) {
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
    }

    /**
     * @return false, after logging each of them, when a mandatory key has no value
     */
    public boolean validate() {
        boolean valid = true;
        for (DescriptiveKey key : keys.values()) {
            if (key instanceof DescriptiveKey.Mandatory && values.get(key.id()) == null) {
                logger.error("Mandatory property '" + key + "' (" + key.getDescription() + ") is not set");
                valid = false;
            }
        }
        return valid;
    }

    public String getTimeoutConnect() {
        return getProperty(KEY_TIMEOUT_CONNECT);
    }

    public String getTimeoutRead() {
        return getProperty(KEY_TIMEOUT_READ);
    }

    public String getTraceNameSpace() {
        return getProperty(KEY_TRACE_NAMESPACE);
    }

    public String getTraceElementName() {
        return getProperty(KEY_TRACE_ELEMENT_NAME);
    }
}
