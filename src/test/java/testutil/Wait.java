/*
 * Polls the condition every 10 ms for at most 500 rounds, idling the main looper before each
 * sleep, then asserts it, so a condition still false fails the test.
 */
package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Waits up to five seconds for a condition, running the main looper meanwhile. */
public class Wait {

    public interface Condition {
        boolean met();
    }

    public static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.met());
    }
}
