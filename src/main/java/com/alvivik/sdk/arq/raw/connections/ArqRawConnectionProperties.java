package com.alvivik.sdk.arq.raw.connections;

import com.alvivik.sdk.connections.aps5.ws.Aps5WsPDPConnectionProperties;
import com.alvivik.sdk.connections.properties.DescriptiveKey;

public class ArqRawConnectionProperties extends Aps5WsPDPConnectionProperties {
    /**
     * The factory reads this "driver" key both from plain property files and from properties
     * objects.
     */
    public static final DescriptiveKey KEY_ARQRAW_DRIVER = new DescriptiveKey.Mandatory("driver", "The fullly qualified classname of the ArqRawConnection implementation");
    public String getDriverClassName() {
        return getProperty(KEY_ARQRAW_DRIVER);
    }

	/**
	 *
	 * @param connectionClass - class that implements the {@link ArqRawConnection} interface; its name is stored as the driver
	 */
	public ArqRawConnectionProperties(Class<? extends ArqRawConnection> connectionClass) {
		// Only the class name is stored, so the factory can load the implementation again by name.
		setProperty(KEY_ARQRAW_DRIVER, connectionClass.getName());
	}
	
	
}
