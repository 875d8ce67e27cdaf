/* Stand-in for the maker's WS-Security client helpers (not available here): the security settings of the Metro PDP client. */
package com.alvivik.delegent.ws.metro.pdpclient;

import java.security.KeyStore;

/**
 * Keeps the stores and the signing key alias and password for the Metro PDP client.
 */
public final class SetupPDPSecurityCallbacks {

    private static volatile KeyStore truststore;
    private static volatile KeyStore keystore;
    private static volatile String keystorePassword;
    private static volatile String keystoreAlias;

    private SetupPDPSecurityCallbacks() {
    }

    /** Keeps the stores, password and alias for the security callbacks of later calls. */
    public static synchronized void setupCallbacks(KeyStore truststore, KeyStore keystore, String keystorePassword,
            String keystoreAlias) {
        SetupPDPSecurityCallbacks.truststore = truststore;
        SetupPDPSecurityCallbacks.keystore = keystore;
        SetupPDPSecurityCallbacks.keystorePassword = keystorePassword;
        SetupPDPSecurityCallbacks.keystoreAlias = keystoreAlias;
    }

    public static KeyStore getTruststore() {
        return truststore;
    }

    public static KeyStore getKeystore() {
        return keystore;
    }

    public static String getKeystorePassword() {
        return keystorePassword;
    }

    public static String getKeystoreAlias() {
        return keystoreAlias;
    }
}
