/*
 * Downloads the content bundle with a conditional GET on AsyncTask's pool. content.bundle is
 * replaced only when the server answers 200, and next is then called on the UI thread in every
 * outcome. The running task is kept in a static field so stopUpdating can cancel it. A cancelled
 * AsyncTask skips onPostExecute, so next does not run.
 */
package trc.common.network;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.net.ssl.HttpsURLConnection;

import trc.common.database.ContentBundle;
import trc.common.debug.Debug;
import trc.common.utility.AsyncTaskHelper;

/**
 * Brings the content bundle up to date with the server's copy in the background.
 */
public class Updater
{
    private static AsyncTask<Void, Void, Void> updateTask;

    // Fetches the bundle when the server's is newer or there is none, then runs next on the UI thread.
    public static void update(final Runnable next)
    {
        updateTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... nothing)
            {
                File bundle = ContentBundle.bundleFile();
                try
                {
                    HttpsURLConnection connection = Network.open_server_connection("/bundle");
                    if (bundle.exists())
                        connection.setIfModifiedSince(bundle.lastModified());
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        try (InputStream in = connection.getInputStream())
                        {
                            Files.copy(in, bundle.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                        // Copying the server's Last-Modified onto the file makes the next request
                        // compare against the server's time rather than the download time.
                        bundle.setLastModified(connection.getLastModified());
                    }
                }
                catch (IOException e)
                {
                    Debug.log("NETWORK", "Could not fetch the content bundle: " + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing)
            {
                // Cleared so that stopUpdating finds nothing to cancel once the task is done.
                updateTask = null;
                next.run();
            }
        };
        AsyncTaskHelper.executeTask(updateTask);
    }

    public static void stopUpdating()
    {
        if (updateTask != null)
            updateTask.cancel(true);
        updateTask = null;
    }
}
