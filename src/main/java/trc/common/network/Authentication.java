/*
 * Performs the login as an HTTPS form POST on AsyncTask's pool. start_login_process marks the
 * login underway, and the background step posts email, password and deviceInformation to /login.
 * onPostExecute then clears the flag on the UI thread and calls the static delegate. Only an HTTP
 * 200 answer counts as accepted; any other status, or an IOException, is reported as a refusal. If
 * generateStringWithDeviceInformation has not run, the device field is sent empty.
 */
package trc.common.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import trc.common.debug.Debug;
import trc.common.utility.AsyncTaskHelper;

/**
 * Logs the user in with the server in the background and tells the delegate the answer.
 */
public class Authentication
{
    public interface AuthenticationDelegate
    {
        void onLoginAccepted();

        void onLoginRefused();
    }

    /**
     * Must be set before start_login_process, since the answer is handed to it.
     */
    public static AuthenticationDelegate delegate;

    // The device model, Android version and application version, sent with each login.
    private static String deviceInformation = "";

    /**
     * Volatile, so readers on other threads see the latest write.
     */
    private static volatile boolean authenticationUnderway;

    public static void generateStringWithDeviceInformation(Context context)
    {
        String version = "";
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Debug.log("SYSTEM", "No package information: " + e);
        }
        // Joined as model; Android release; version, with the version part left empty when the
        // package lookup fails.
        deviceInformation = Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; " + version;
    }

    public static boolean isAuthenticationUnderway()
    {
        return authenticationUnderway;
    }

    // Underway from here until the delegate is told, on the UI thread.
    public static void start_login_process(String emailAddress, String password)
    {
        authenticationUnderway = true;
        AsyncTaskHelper.executeTask(new AsyncTask<String, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(String... credentials)
            {
                try
                {
                    HttpsURLConnection connection = Network.open_server_connection("/login");
                    connection.setDoOutput(true);
                    // Each value is URL-encoded in UTF-8, so an @ in the email becomes %40 and a
                    // space becomes +.
                    String form = "email=" + URLEncoder.encode(credentials[0], "UTF-8") + "&password=" + URLEncoder.encode(credentials[1], "UTF-8")
                            + "&device=" + URLEncoder.encode(deviceInformation, "UTF-8");
                    try (OutputStream out = connection.getOutputStream())
                    {
                        out.write(form.getBytes("UTF-8"));
                    }
                    // Reading the response code sends the request and waits for the answer.
                    return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                }
                catch (IOException e)
                {
                    Debug.log("NETWORK", "Login request failed: " + e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean accepted)
            {
                authenticationUnderway = false;
                if (accepted)
                    delegate.onLoginAccepted();
                else
                    delegate.onLoginRefused();
            }
        }, emailAddress, password);
    }
}
