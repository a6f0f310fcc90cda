package rx.android.concurrency;

import rx.Scheduler;

/**
 * Stand-in for rxjava-android's older AndroidSchedulers package: the same schedulers as
 * rx.android.schedulers.AndroidSchedulers (see there why it is a stand-in).
 */
public final class AndroidSchedulers {

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return rx.android.schedulers.AndroidSchedulers.mainThread();
    }
}
