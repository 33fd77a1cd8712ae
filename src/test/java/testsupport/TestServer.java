package testsupport;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The backend stand-in server on a free port of this machine, one per test JVM; the app is pointed at it. */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    /** Starts the server once and sets the app's base URL setting (read by ApiUrls) to it. */
    public static synchronized StubServer start() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("eng100.baseUrl", server.baseUrl());
        }
        return server;
    }

    /** Stops the server and starts it again on the same port (the app keeps its base URL), so tests can see it down. */
    public static synchronized void restartAfter(Runnable whileDown) {
        int port = start().port();
        server.stop();
        try {
            whileDown.run();
        } finally {
            try {
                server = StubServer.start(port);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads), at most 30 s (a loaded machine is slow). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
