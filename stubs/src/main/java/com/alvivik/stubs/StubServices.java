/* Stand-in for the maker's servers (not available here): starts every stand-in service on one port and keeps running. */
package com.alvivik.stubs;

/**
 * Starts the stand-in services at http://127.0.0.1:PORT/pdp5, /pdp4, /arqRaw and /arqSql. Settings
 * (system properties): {@code stubs.port} (default 8790), {@code stubs.rules} (a rules file instead of
 * the bundled one), {@code stubs.username} and {@code stubs.password} (Basic credentials the APS 5
 * stand-in asks for; none by default), {@code stubs.instances} (the APS 4 instance ids, comma separated;
 * default {@code default}).
 */
public final class StubServices {

    private StubServices() {
    }

    public static void main(String[] args) throws Exception {
        String base = "http://127.0.0.1:" + Integer.getInteger("stubs.port", 8790) + "/";
        StubRules rules = StubRules.load();
        StubPdp5Service.publish(base + "pdp5", rules, System.getProperty("stubs.username"), System.getProperty("stubs.password"));
        StubPdp4Service.publish(base + "pdp4", rules, System.getProperty("stubs.instances", "default").split(","));
        StubArqRawService.publish(base + "arqRaw", rules);
        StubArqSqlService.publish(base + "arqSql", rules);
        System.out.println("Stand-in services running at " + base + "pdp5, pdp4, arqRaw and arqSql; stop with Ctrl+C");
        Thread.currentThread().join();
    }
}
