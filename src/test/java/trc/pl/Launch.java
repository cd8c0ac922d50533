/*
 * A manual run rather than an assertion test. It echoes Robolectric's log to standard output,
 * starts Main without accepting, and prints the agreement's texts. It then accepts, waits, and
 * prints Main's texts. When the email system property is given, it logs in with that and the
 * password property and prints Main and the MainScreen that was started.
 */
package trc.pl;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Main as Android runs it, beside the stand-in server; prints what the screens show, and the log.
 */
public class Launch extends AppHarness
{
    @Test
    public void start() throws Exception
    {
        ShadowLog.stream = System.out;
        launch(false);
        System.out.println("== The agreement shows: " + texts(eula().getWindow()));
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> Main.initializeTask == null);
        System.out.println("== After Accept, Main shows: " + texts(main.getWindow()));
        if (System.getProperty("email") != null)
        {
            logIn(System.getProperty("email"), System.getProperty("password"));
            System.out.println("== After Log in, Main shows: " + texts(main.getWindow()));
            System.out.println("== The main screen shows: " + texts(startedMainScreen().getWindow()));
        }
    }
}
