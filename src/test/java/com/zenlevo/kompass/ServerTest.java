/*
 * Base class for tests that need the ad server. Each test gets a fresh server whose url goes into
 * the kompass.server system property, and the property is cleared after the test. waitFor and
 * report let tests block until background network work has finished.
 */
package com.zenlevo.kompass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

/** Starts the ad-server stand-in for each test and points the network library at it. */
public abstract class ServerTest {
    protected AdServer server;

    @Before
    public void startServer() throws Exception {
        server = new AdServer(0);
        System.setProperty("kompass.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("kompass.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds (at most about 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms and then runs pending main-looper work, so callbacks posted from
        // background threads get delivered. 500 rounds give the roughly 10 seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The n-th body (from 1) that reached /api/tool/up/{report}, once it has. */
    JsonObject report(String report, int n) throws InterruptedException {
        String path = "/api/tool/up/" + report;
        waitFor(() -> server.received(path).size() >= n);
        // n counts from 1, so body n is at index n - 1 of what the server received on that path.
        return JsonParser.parseString(server.received(path).get(n - 1)).getAsJsonObject();
    }
}
