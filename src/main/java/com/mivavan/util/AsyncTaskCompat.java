/*
 * Base for background tasks that adds an optional result callback and a launcher that runs tasks
 * concurrently where the platform allows. Subclasses read the callback field to report success or
 * failure. The field stays null until setCallback is called.
 */
package com.mivavan.util;

import android.os.AsyncTask;
import android.os.Build;

public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static interface TaskCallBack<Result> {
        void onSuccessful(Result result);

        void onFail();
    }

    protected TaskCallBack<Result> callback;

    public final AsyncTask<Params, Progress, Result> executeParalel(Params... params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, plain execute runs tasks one at a time, so the shared thread
                // pool is requested explicitly.
                return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
            } else {
                return execute(params);
            }
        } catch (Throwable e) {
        }
        // Reached when execute throws, for example when the task has already run, so callers
        // receive null instead of the task.
        return null;
    }

    public final void setCallback(TaskCallBack<Result> callback) {
        this.callback = callback;
    }
}
