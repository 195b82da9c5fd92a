package jp.co.alvador.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for work done on real background threads (requests, workers) while running what they post
 * to the paused main looper.
 */
public final class Await {
    private Await() {
    }

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // The main looper's clock moves with the real one, so delayed work runs in time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
            // What only a weak reference holds (a cursor watched by its content observer) goes
            // now, as it may go at any time, rather than on a loaded machine only.
            System.gc();
        }
        fail("timed out waiting until " + what);
    }
}
