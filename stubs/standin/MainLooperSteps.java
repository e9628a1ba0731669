// Shared by the ad SDK stand-ins in stubs/ (not part of any vendor's SDK): plays an SDK's callback sequence on the
// main looper, as the real SDKs deliver their callbacks there.
package standin;

import android.os.Handler;
import android.os.Looper;

public final class MainLooperSteps {

    private MainLooperSteps() {
    }

    /** Posts the steps on the main looper in turn; each step is posted once the one before it has run. */
    public static void play(Runnable... steps) {
        play(steps, 0);
    }

    private static void play(final Runnable[] steps, final int next) {
        if (next < steps.length) {
            new Handler(Looper.getMainLooper()).post(() -> {
                steps[next].run();
                play(steps, next + 1);
            });
        }
    }
}
