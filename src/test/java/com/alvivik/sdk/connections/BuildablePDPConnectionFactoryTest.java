/*
 * Checks how BuildablePDPConnectionFactory reads settings from a properties stream: the driver
 * line picks the PDPConnectionProperties subclass that comes back, and a stream without driver or
 * ws.url yields no connection. Streams are built from ISO-8859-1 bytes, the encoding
 * Properties.load uses for byte streams.
 */
package com.alvivik.sdk.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvivik.sdk.connections.aps5.ws.Aps5WsPDPConnectionProperties;
import com.alvivik.sdk.connections.properties.PDPConnectionProperties;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class BuildablePDPConnectionFactoryTest {

    /**
     * Driver line prefixed to the streams; used alone, it leaves ws.url unset.
     */
    private static final String WS_DRIVER = "driver=com.alvivik.sdk.connections.aps5.ws.Aps5WsPDPConnection\n";

    /**
     * Encodes the text as ISO-8859-1 so the bytes match what Properties.load expects.
     */
    private static ByteArrayInputStream stream(String properties) throws Exception {
        return new ByteArrayInputStream(properties.getBytes("ISO-8859-1"));
    }

    @Test
    public void readsPropertiesOfTheDriversType() throws Exception {
        PDPConnectionProperties properties = BuildablePDPConnectionFactory.getPDPConnectionProperties(
                stream(WS_DRIVER + "ws.url=http://127.0.0.1:1/pdp\ntimeout.read=250\n"));

        assertTrue(properties instanceof Aps5WsPDPConnectionProperties);
        assertEquals("http://127.0.0.1:1/pdp", ((Aps5WsPDPConnectionProperties) properties).getWsUrl());
        assertEquals("250", properties.getTimeoutRead());
        // serviceName is not in the stream, so this value comes from the properties class when the
        // key is absent.
        assertEquals("DelegentPDP", ((Aps5WsPDPConnectionProperties) properties).getServiceName());
    }

    @Test
    public void refusesPropertiesWithoutDriverOrUrl() throws Exception {
        // The first entry lacks the driver, and the second has only the driver and no URL; both
        // must throw PDPConnectionException.
        for (String properties : new String[] {"ws.url=http://127.0.0.1:1/pdp\n", WS_DRIVER}) {
            try {
                BuildablePDPConnectionFactory.getPDPConnection(stream(properties));
                fail("not a connection: " + properties);
            } catch (PDPConnectionException expected) {
                // a missing driver, or a mandatory ws.url left unset
            }
        }
    }
}
