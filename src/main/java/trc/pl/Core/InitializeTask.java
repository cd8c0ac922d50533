package trc.pl.Core;

import android.content.Context;
import android.os.AsyncTask;

import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.debug.Debug;
import trc.common.network.Network;
import trc.common.utility.StringTable;
import trc.pl.Main;

/**
 * Takes the delegate as its only parameter and has no progress or result values.
 */
public class InitializeTask extends AsyncTask<InitializeTaskDelegate, Void, Void>
{
    // Members for the task.
    private Context context;

    // This is volatile, so that the synchronized getter and setter will always map the delegate to the main memory.
    private volatile InitializeTaskDelegate delegate;

    public InitializeTask(Context context)
    {
        this.context = context;
        // The delegate stays null until doInBackground runs, so nothing is notified if the task
        // never starts.
        delegate = null;
    }

    // This method takes the passed in delegate and does various initialization in the background.
    @Override
    protected Void doInBackground(InitializeTaskDelegate... args)
    {
        // Only set our delegate reference if we need to and if we are still running, this is so the delegate object is
        // not held on to and we allow for the off side chance that a canceled task is cancelled in this method and
        // still manages to keep the delegate dangling around keeping stuff pinned due to leaks.
        if (!isCancelled())
            delegate = args[0];
        else
            Debug.log("SYSTEM", "Not setting the delegate in initialize task due to canceled task.");

        // Initialize the user database so it is available when our login screen is displayed and it is needed
        // at startup.
        if (!isCancelled())
            UserDB.initialize_user_database(context);
        else
            Debug.log("SYSTEM", "Not initializing the user database due to cancelled initialization task.");

        // Now initialize the string table so that it is available to the application showing our logo and startup
        // requests so we can use string table localized strings.
        if (!isCancelled())
            StringTable.initialize(context);
        else
            Debug.log("SYSTEM", "Not initializing the string table due to cancelled initialization task.");

        // Check for any old bundle files, removing them if needed.
        ContentBundle.performVersionUpgradeBundleCleanupCheck(context);

        // If the task is still active at this point we want to go ahead and initialize the HttpsURLConnection
        // instance with the trusted certificate store.
        if (!isCancelled())
            Network.initialize_https_url_connection_with_trusted_store(context);

        return null;
    }

    // This method is called once doInBackground returns and executes on the UI thread.  It is important in our case
    // that we set the initializeTask reference in main to null so that we may allow this task to be garbage collected
    // and all the resources it consumes.
    @Override
    protected void onPostExecute(Void v)
    {
        // Only ever talk to the delegate if we have not been cancelled.
        if (!isCancelled())
            informDelegateInitializationComplete();

        else
            Debug.log("SYSTEM", "Initialization task complete but it was cancelled, not informing the delegate.");

        // Set the initialize task reference in main to null so we may be garbage collected.
        Main.initializeTask = null;
    }

    /**
     * This shares the lock with clearDelegate, so the null check and the callback cannot
     * interleave with a clear.
     */
    protected synchronized void informDelegateInitializationComplete()
    {
        if (delegate != null)
            delegate.onInitializationComplete();
    }

    // Allow this to be called externally to allow for garbage collection to proceed properly if we are
    // canceled while waiting in one of the blocking segments of the code.
    public synchronized void clearDelegate()
    {
        // Clear the delegate so it is no longer held on to.
        delegate = null;
    }
}
