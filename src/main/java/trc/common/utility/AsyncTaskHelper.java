/*
 * Starts an AsyncTask on the shared THREAD_POOL_EXECUTOR instead of the default serial executor,
 * and passes the parameters on to doInBackground.
 */
package trc.common.utility;

import android.os.AsyncTask;

/**
 * Starts tasks on AsyncTask's thread pool, so that they run side by side.
 */
public class AsyncTaskHelper
{
    @SafeVarargs
    public static <Params> void executeTask(AsyncTask<Params, ?, ?> task, Params... params)
    {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
