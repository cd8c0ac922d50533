/*
 * Callback that lets the background initialization task report completion to the activity that
 * started it.
 */
package trc.pl.Core;

public interface InitializeTaskDelegate
{
    /**
     * Called from onPostExecute on the UI thread when the task wasn't cancelled.
     */
    void onInitializationComplete();
}
