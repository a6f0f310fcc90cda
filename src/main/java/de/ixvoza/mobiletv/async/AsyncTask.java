/*
 * Runs a subclass's call() on BaseApplication.executor as a Guava ListenableFutureTask and relays
 * its lifecycle to an optional AsyncTaskCallback on the main thread. execute() cancels any
 * unfinished earlier run, wraps this task in a new future and registers itself as that future's
 * callback. A worker thread then runs onPreExecute on the main thread and waits for it before
 * submitting the future. onSuccess and onFailure run on the thread that completes the future, then
 * post onFinally and the outcome hook to the main handler and block until they run. A cancelled
 * run reaches neither outcome hook nor onFinally.
 */
package de.ixvoza.mobiletv.async;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

public abstract class AsyncTask<V> implements FutureCallback<V>, Callable<V> {

    private static final String logTag = AsyncTask.class.getSimpleName();

    private ListenableFutureTask<V> futureTask;

    private AsyncTaskCallback<V> callback;

    private boolean executing;

    public void setCallback(AsyncTaskCallback<V> callback) {
        this.callback = callback;
    }

    @Override
    public V call() throws Exception {
        // The base call() only lowers the worker thread to background priority and caps its thread
        // group at normal priority, so an override that skips super.call() keeps the thread's
        // default priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        Thread.currentThread().getThreadGroup().setMaxPriority(Thread.NORM_PRIORITY);
        return null;
    }

    public void execute() {
        // An unfinished previous future is interrupted here; its CancellationException is then
        // ignored by onFailure.
        cancel();
        futureTask = ListenableFutureTask.create(this);
        // The direct executor makes onSuccess and onFailure run on whichever executor thread
        // completes the future.
        Futures.addCallback(futureTask, this, MoreExecutors.directExecutor());

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The wait happens on a worker thread because runOnMainThreadAndWait blocks until
                // the main handler runs the hook; called from the main thread, it would wait on
                // itself.
                runOnMainThreadAndWait(new PreExecuteRunnable());
                executing = true;
                BaseApplication.executor.execute(futureTask);
            }
        });
    }

    public void cancel() {
        if (!isFinished()) {
            futureTask.cancel(true);
        }
    }

    /**
     * True before the first execute() and once the future is done, including after cancellation,
     * so cancel() is then a no-op.
     */
    public boolean isFinished() {
        return futureTask == null || futureTask.isDone();
    }

    @Override
    public void onFailure(final Throwable throwable) {
        executing = false;
        if (!(throwable instanceof CancellationException)) {
            Log.log(logTag, "", throwable);
            runOnMainThreadAndWait(new Runnable() {
                @Override
                public void run() {
                    notifyPostExecute();
                    if (callback != null) {
                        callback.onFailure(throwable);
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess(final V result) {
        executing = false;
        if (!futureTask.isCancelled()) {
            runOnMainThreadAndWait(new Runnable() {
                @Override
                public void run() {
                    notifyPostExecute();
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            });
        }
    }

    protected void notifyPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    protected void notifyPostExecute() {
        if (callback != null) {
            callback.onFinally();
        }
    }

    /**
     * Posts the runnable to the main handler and blocks the caller until it has run; it must not
     * be called from the main thread. An interrupt ends the wait early without rethrowing.
     */
    protected void runOnMainThreadAndWait(Runnable runnable) {
        final CountDownLatch latch = new CountDownLatch(1);
        final Exception[] errors = new Exception[1];
        final Runnable finalCommand = runnable;
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    finalCommand.run();
                } catch (Exception e) {
                    errors[0] = e;
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
        }
        if (errors[0] != null) {
            // An exception from the posted hook becomes a task failure: if callback.onSuccess
            // throws, onFailure runs, so onFinally is called a second time followed by
            // callback.onFailure.
            onFailure(errors[0]);
        }
    }

    private class PreExecuteRunnable implements Runnable {
        @Override
        public void run() {
            notifyPreExecute();
        }
    }
}
