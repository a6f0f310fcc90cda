package rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Stand-in for rxjava-android's AndroidSchedulers: no rxjava-android that fits rxjava-core 0.16.1
 * is served (0.17.0-RC1 lacks 0.16's Scheduler methods, so its main-thread scheduler never runs).
 * Hands on to rxjava-core's executor scheduler, posting to the main looper.
 */
public final class AndroidSchedulers {

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return handlerThread(new Handler(Looper.getMainLooper()));
    }

    public static Scheduler handlerThread(final Handler handler) {
        return Schedulers.executor(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }
}
