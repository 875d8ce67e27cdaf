package com.alvivik.sdk;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Addresses on this machine for the stand-in services that the tests start.
 */
public final class TestServers {

    private TestServers() {
    }

    /** @return http://127.0.0.1:PORT/path on a port that is free now */
    public static String freeAddress(String path) throws IOException {
        ServerSocket socket = new ServerSocket(0);
        try {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/" + path;
        } finally {
            socket.close();
        }
    }
}
