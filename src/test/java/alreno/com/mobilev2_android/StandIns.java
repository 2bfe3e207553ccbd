package alreno.com.mobilev2_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/** Starts the stand-in servers in this process, fresh for each test, and waits on the main looper. */
final class StandIns {
    static StandInServer server;

    static StandInServer restart(String dataFile) throws Exception {
        if (server != null) server.stop();
        server = new StandInServer(new File(dataFile));
        server.start(9000);
        return server;
    }

    static StandInServer restart() throws Exception {
        return restart("stubs/data.json");
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }
}
