/*
 * Empty pre-execute, failure and finally hooks, so subclasses need only implement onSuccess.
 */
package de.ixvoza.mobiletv.async;

public abstract class AbstractTaskCallback<V> implements AsyncTaskCallback<V> {

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onFailure(Throwable throwable) {
    }

    @Override
    public void onFinally() {
    }
}
