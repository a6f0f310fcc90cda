/*
 * Lifecycle hooks that AsyncTask invokes on the main thread around one run.
 */
package de.ixvoza.mobiletv.async;

public interface AsyncTaskCallback<V> {

    void onPreExecute();

    void onSuccess(V result);

    void onFailure(Throwable t);

    void onFinally();
}
