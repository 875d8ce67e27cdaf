/* Stand-in for the maker's WS-Security client helpers (not available here): the password callback of the CXF PDP client. */
package com.alvivik.delegent.ws.cxf.pdpclient;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers password callbacks for the key store and trust store aliases set by {@link #setParameters}.
 * The security runtime creates it by class name, so the stores are kept in static fields.
 */
public class PDPClientCallback implements CallbackHandler {

    private static volatile String keystoreLocation;
    private static volatile String keystoreType;
    private static volatile String keystorePassword;
    private static volatile String keystoreAlias;
    private static volatile String truststoreLocation;
    private static volatile String truststoreType;
    private static volatile String truststorePassword;
    private static volatile String truststoreAlias;

    /** Keeps the key store and trust store settings for every later callback. */
    public static synchronized void setParameters(String keystoreLocation, String keystoreType,
            String keystorePassword, String keystoreAlias, String truststoreLocation, String truststoreType,
            String truststorePassword, String truststoreAlias) {
        PDPClientCallback.keystoreLocation = keystoreLocation;
        PDPClientCallback.keystoreType = keystoreType;
        PDPClientCallback.keystorePassword = keystorePassword;
        PDPClientCallback.keystoreAlias = keystoreAlias;
        PDPClientCallback.truststoreLocation = truststoreLocation;
        PDPClientCallback.truststoreType = truststoreType;
        PDPClientCallback.truststorePassword = truststorePassword;
        PDPClientCallback.truststoreAlias = truststoreAlias;
    }

    /**
     * Sets the password of a PasswordCallback whose prompt is the key store or trust store alias.
     *
     * @throws UnsupportedCallbackException for any other callback or prompt
     */
    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (!(callback instanceof PasswordCallback)) {
                throw new UnsupportedCallbackException(callback);
            }
            PasswordCallback passwordCallback = (PasswordCallback) callback;
            String alias = passwordCallback.getPrompt();
            String password;
            if (alias != null && alias.equals(keystoreAlias)) {
                password = keystorePassword;
            } else if (alias != null && alias.equals(truststoreAlias)) {
                password = truststorePassword;
            } else {
                throw new UnsupportedCallbackException(callback, "No password for alias " + alias);
            }
            passwordCallback.setPassword(password == null ? null : password.toCharArray());
        }
    }
}
