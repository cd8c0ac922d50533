/*
 * Robolectric tests of Main's start-up, run against the server that AppHarness starts. They cover
 * the publication's loading screen, the agreement on the first start, and initialization under a
 * loading dialog. They also cover routing by the saved user and bundle, login and download,
 * cancelling initialization when Main is paused, the next screen chosen by a child's result code,
 * and rebuilding after a resume in the starting stage.
 */
package trc.pl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.*;
import android.widget.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import trc.common.*;
import trc.common.StartupProcess.StartupProcessStages;
import trc.common.database.*;
import trc.common.network.Authentication;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.Menu;
import trc.pl.Core.InitializeTask;

public class MainTest extends AppHarness
{
    /**
     * The item titles the tests expect from the sample bundle's menu.
     */
    private static final List<String> MENU = List.of("News", "Articles", "Archive");

    @Test
    public void opensOnThePublicationsLoadingScreenAndReloadsALostStringTable() throws Exception
    {
        // Clears the private table by reflection, so Main must find the table missing and load it
        // again.
        Field table = StringTable.class.getDeclaredField("table");
        table.setAccessible(true);
        table.set(null, null);
        StartupProcess.setStartupProcessStage(StartupProcessStages.RESTORING_PREVIOUS_SCREEN);

        // Main is only created here, not started or resumed.
        Main main = Robolectric.buildActivity(Main.class).create().get();

        assertTrue(StringTable.isStringTableLoaded());
        // The PL background and logo, matching the publication of this test package.
        assertEquals(R.drawable.default_pl, shadowOf(main.findViewById(R.id.LoadScreenLayout).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.logo_pl_with_text, shadowOf(((ImageView) main.findViewById(R.id.LoadScreenLogo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theAgreementComesFirstOnTheFirstStartOnly() throws Exception
    {
        launch(false);
        // Without acceptance, initialization never starts, and Refuse then finishes Main.
        assertNull(Main.initializeTask);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        // After one acceptance, a later launch skips the dialog and reaches the login form.
        launch(true);
        launch(false);
        assertNotNull(main.findViewById(R.id.LoginButton));
    }

    @Test
    public void initializesUnderALoadingDialogThenWelcomes() throws Exception
    {
        launch(false);
        // An old bundle file in external storage, which initialization is expected to delete.
        File oldBundle = new File(main.getExternalFilesDir(null), "old.bundle");
        assertTrue(oldBundle.createNewFile());

        press(AlertDialog.BUTTON_POSITIVE);
        // The loading dialog cannot be dismissed by the user while initialization runs.
        int loading = shadowOf(main).getLastShownDialogId();
        assertFalse(shadowOf(shadowOf(main).getDialogById(loading)).isCancelable());
        waitFor(() -> Main.initializeTask == null);

        // Once initialization is done, the loading dialog is gone, the title welcomes the user,
        // the user database exists and the old bundle has been deleted.
        assertNull(shadowOf(main).getDialogById(loading));
        assertEquals("Welcome to PL", main.getTitle());
        assertTrue(main.getDatabasePath("user.db").exists());
        assertFalse(oldBundle.exists());

        // No external storage to clean up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        // Initialization must still complete when external storage is unavailable.
        launch(false);
        assertEquals("Welcome to PL", main.getTitle());
    }

    @Test
    public void routesBySavedUser() throws Exception
    {
        launch(true);
        // With no saved user, the login form shows.
        assertNotNull(main.findViewById(R.id.LoginButton));

        // No content: the login screen logs in by itself and fetches the bundle.
        saveUser("secret", false);
        launch(false);
        // Checks that the form was filled from UserDB and that menu titles from the downloaded
        // bundle reach MainScreen.
        assertEquals("reader@example.com", ((EditText) main.findViewById(R.id.LoginEmail)).getText().toString());
        assertTrue(texts(startedMainScreen().getWindow()).containsAll(MENU));

        // The bundle on the device is newer than the server's, so it is kept.
        File bundle = ContentBundle.bundleFile();
        // Moving the file time 60000 ms, one minute, ahead makes Updater send that later time. An
        // unchanged time after launch shows the file was not rewritten, since a download would
        // have set the server's time.
        long modified = bundle.lastModified() + 60000;
        bundle.setLastModified(modified);
        launch(false);
        startedMainScreen();
        assertEquals(modified, bundle.lastModified());

        // A wrong saved password shows that the login is tried, online only.
        saveUser("wrong", false);
        launch(false);
        waitFor(() -> !Authentication.isAuthenticationUnderway());
        // The expected text comes from the same string table the app uses, so the check does not
        // depend on the wording.
        assertEquals(StringTable.stringForKey("LoginRefused"), ((TextView) main.findViewById(R.id.LoginMessage)).getText().toString());
        // Offline, the saved user and the bundle already on the device are enough to reach
        // MainScreen.
        goOffline();
        launch(false);
        startedMainScreen();
    }

    @Test
    public void loginSavesTheUserFetchesTheBundleAndListsTheMenu() throws Exception
    {
        launch(true);
        logIn("reader@example.com", "wrong");
        assertEquals(StringTable.stringForKey("LoginRefused"), ((TextView) main.findViewById(R.id.LoginMessage)).getText().toString());
        // A refused login must not leave the saved user marked as authenticated.
        assertFalse(UserDB.get_user_data().authenticated);

        logIn("reader@example.com", "secret");
        // A correct password leads through the download to the listed menu, with the user saved as
        // authenticated.
        assertTrue(texts(startedMainScreen().getWindow()).containsAll(MENU));
        assertTrue(UserDB.get_user_data().authenticated);
        assertTrue(ContentBundle.bundleFile().exists());
    }

    @Test
    public void leavingMainDuringInitializationCancelsIt() throws Exception
    {
        launch(false);
        press(AlertDialog.BUTTON_POSITIVE);
        // Kept so the test can wait on the task after Main drops its reference to it.
        InitializeTask task = Main.initializeTask;

        controller.pause();

        // Pausing clears initializeTask and resets the stage, and the task then finishes without
        // showing the login form.
        assertNull(Main.initializeTask);
        assertEquals(StartupProcessStages.UNINITIALIZED_STARTING_STATE, StartupProcess.currentStage);
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(main.findViewById(R.id.LoginButton));
    }

    @Test
    public void childResultsChooseTheNextScreen() throws Exception
    {
        // Offline, with a saved user and bundle, launch goes straight to MainScreen.
        saveUser("wrong", true);
        goOffline();
        launch(true);
        startedMainScreen();

        // Result 3 shows the login form without starting a login.
        returnWith(3);
        assertFalse(Authentication.isAuthenticationUnderway());
        assertNotNull(main.findViewById(R.id.LoginButton));
        // Result 4 starts a login straight away; the test waits for it to end before going on.
        returnWith(4);
        assertTrue(Authentication.isAuthenticationUnderway());
        waitFor(() -> !Authentication.isAuthenticationUnderway());
        // Result 5 starts MainScreen again.
        returnWith(5);
        startedMainScreen();

        // Result 6, the code that closeAllActivities sets, moves to RESTORING_PREVIOUS_SCREEN and
        // keeps Main open; result 0 finishes Main and resets the stage.
        main.onActivityResult(0, 6, null);
        assertEquals(StartupProcessStages.RESTORING_PREVIOUS_SCREEN, StartupProcess.currentStage);
        assertFalse(main.isFinishing());
        main.onActivityResult(0, 0, null);
        assertTrue(main.isFinishing());
        assertEquals(StartupProcessStages.UNINITIALIZED_STARTING_STATE, StartupProcess.currentStage);
    }

    @Test
    public void resumingInTheStartingStageClosesChildScreensAndRebuildsTheMenu() throws Exception
    {
        saveUser("secret", true);
        goOffline();
        launch(true);
        MainScreen screen = startedMainScreen();

        // Pausing resets the stage to the starting one, so the resume runs start-up again.
        controller.pause();
        controller.resume();

        // The open screen is finished with result 6, the menu is dumped and a restore is flagged;
        // a new MainScreen then rebuilds the menu and clears the flag.
        assertTrue(screen.isFinishing());
        assertEquals(6, shadowOf(screen).getResultCode());
        assertNull(Menu.itemTitles);
        assertTrue(MainScreen.shouldRestoreScreenHierarchy);
        waitFor(() -> Main.initializeTask == null);
        assertTrue(texts(startedMainScreen().getWindow()).containsAll(MENU));
        assertFalse(MainScreen.shouldRestoreScreenHierarchy);
    }

    // As Android does when a child screen returns to Main.
    private void returnWith(int resultCode)
    {
        // Main is paused while the child runs and resumed after its result, the order in which
        // Android delivers onActivityResult.
        controller.pause();
        main.onActivityResult(0, resultCode, null);
        controller.resume();
    }
}
