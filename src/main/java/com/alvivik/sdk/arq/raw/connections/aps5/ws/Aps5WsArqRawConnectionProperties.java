/*
 * Holds settings for the web-service ARQ connection, tying them to Aps5WsArqRawConnection and
 * presetting the service namespace and local name on construction.
 */
package com.alvivik.sdk.arq.raw.connections.aps5.ws;

import com.alvivik.sdk.arq.raw.connections.ArqRawConnectionProperties;

public class Aps5WsArqRawConnectionProperties extends ArqRawConnectionProperties {

	public Aps5WsArqRawConnectionProperties() {
		super( Aps5WsArqRawConnection.class);
		setProperty(KEY_APS5_WEBSERVICE_NAMESPACE, 	"http://alvivik.com/arq/raw/service/v1") ;
		setProperty(KEY_APS5_WEBSERVICE_LOCALNAME, 	"ArqRawService") ;
	}

}
