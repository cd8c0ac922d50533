/*
 * Base for the Robolectric tests that drive Main. A server process is started once per class and
 * awaited by polling its port. launch builds Main through its full setup, optionally accepts the
 * agreement, and waits until Main.initializeTask is null. The other helpers click dialog buttons
 * while running the main looper, poll conditions, make the device appear offline, preset the saved
 * user and bundle, log in through the form, pick up the MainScreen that Main started, and list a
 * window's visible texts.
 */
package trc.pl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import trc.common.*;
import trc.common.database.*;
import trc.common.network.Authentication;

/**
 * Runs Main as Android does, beside the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness
{
    ActivityController<Main> controller;
    Main main;

    private static Process server;

    // The stand-in, run from the project folder, listens once a socket connects.
    @BeforeClass
    public static void startServer() throws Exception
    {
        // Runs PublisherServer.java as a single-file source program with the test JVM's own java,
        // passing it the accounts and bundle files; inheritIO sends its output to the test output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PublisherServer.java",
                "stubs/accounts.properties", "stubs/sample.bundle").inheritIO().start();
        // Up to 300 tries, 100 ms apart, gives about 30 seconds; if no connection succeeds, the
        // loop simply ends without an error.
        for (int i = 0; i < 300; i++)
            try (Socket socket = new Socket("localhost", 8443))
            {
                break;
            }
            catch (Exception e)
            {
                Thread.sleep(100);
            }
    }

    @AfterClass
    public static void stopServer()
    {
        server.destroy();
    }

    // Starts Main; acceptEula presses Accept; then the start-up finishes.
    void launch(boolean acceptEula) throws Exception
    {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        if (acceptEula)
            press(AlertDialog.BUTTON_POSITIVE);
        // initializeTask is null both before and after initialization, so this returns at once
        // while the agreement is still showing.
        waitFor(() -> Main.initializeTask == null);
    }

    static AlertDialog eula()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // The dialog hands a click on to its listener through the main looper.
    static void press(int eulaButton)
    {
        eula().getButton(eulaButton).performClick();
        // runOneTask runs only the next queued task, so any work the click handler posts stays
        // queued for the caller to inspect or wait for.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    // Runs the main looper until the condition holds.
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls up to 400 times, 25 ms apart, about 10 seconds, idling the looper each round so
        // that posted results such as onPostExecute are delivered; the final assert fails the test
        // on a timeout.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void goOffline()
    {
        // With a null active network, Network's reachability test reports no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // Saves an authenticated user and, with bundle, the sample bundle.
    static void saveUser(String password, boolean bundle) throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        UserDB.initialize_user_database(app);
        UserData user = new UserData();
        user.emailAddress = "reader@example.com";
        user.password = password;
        user.authenticated = true;
        UserDB.save_user_data(user);
        // Files.copy without options fails if the bundle file already exists.
        if (bundle)
            Files.copy(Paths.get("stubs/sample.bundle"), new File(app.getFilesDir(), ContentBundle.BUNDLE_FILE_NAME).toPath());
    }

    void logIn(String emailAddress, String password) throws InterruptedException
    {
        ((EditText) main.findViewById(R.id.LoginEmail)).setText(emailAddress);
        ((EditText) main.findViewById(R.id.LoginPassword)).setText(password);
        main.findViewById(R.id.LoginButton).performClick();
        // Returns once Authentication has handed its answer to the delegate.
        waitFor(() -> !Authentication.isAuthenticationUnderway());
    }

    // The main screen that Main starts, once it does, opened as Android would.
    MainScreen startedMainScreen() throws Exception
    {
        // Taking the intent off the started list means each call sees the next MainScreen start,
        // and that screen is then built from it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainScreen.class, intent).setup().get();
    }

    // The texts that the window shows, in order; an empty field shows its hint.
    static List<String> texts(Window window)
    {
        return texts(window.getDecorView());
    }

    private static List<String> texts(View view)
    {
        List<String> texts = new ArrayList<>();
        // Only text views that are shown count, so views in hidden branches are left out.
        TextView text = view instanceof TextView && view.isShown() ? (TextView) view : null;
        if (text != null)
            texts.add(text.length() > 0 || text.getHint() == null ? text.getText().toString() : "[" + text.getHint() + "]");
        // Children are visited in order after the view itself, a depth-first pre-order walk.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
