/*
 * Holds back the first start behind a licence dialog. show returns true at once when the private
 * eula preferences already record acceptance. Otherwise it reads eula.txt from the assets, shows a
 * dialog that cannot be cancelled, and returns false, so the caller has to wait. Accept stores the
 * flag and calls back the activity, which must implement OnEulaAgreedTo; Refuse finishes the
 * activity.
 */
package trc.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import trc.common.debug.Debug;

/**
 * Shows the licence agreement until it is accepted; acceptance is kept in the preferences.
 */
public class Eula
{
    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

    // True once accepted; else shows the agreement and tells the activity on Accept.
    public static boolean show(final Activity activity)
    {
        final SharedPreferences preferences = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
        if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false))
            return true;

        // Stays empty if the asset cannot be read, so the dialog still shows, only with no text.
        String text = "";
        try (InputStream in = activity.getAssets().open("eula.txt"))
        {
            // The \\A delimiter matches only the start of the input, so a single next() call
            // returns the whole file as one token.
            text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        catch (IOException e)
        {
            Debug.log("EULA", "Could not read the agreement: " + e);
        }

        new AlertDialog.Builder(activity)
                .setTitle("License agreement")
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("Accept", (dialog, which) ->
                {
                    preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).apply();
                    ((OnEulaAgreedTo) activity).onEulaAgreedTo();
                })
                .setNegativeButton("Refuse", (dialog, which) -> activity.finish())
                .show();
        return false;
    }
}
