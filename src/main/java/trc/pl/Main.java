package trc.pl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import trc.common.ActivityList;
import trc.common.Eula;
import trc.common.LoginActivity;
import trc.common.MainScreen;
import trc.common.OnEulaAgreedTo;
import trc.common.Publications;
import trc.common.StartupProcess;
import trc.common.StartupProcess.StartupProcessStages;
import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.network.Authentication;
import trc.common.network.Network;
import trc.common.network.Updater;
import trc.common.utility.AsyncTaskHelper;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.Menu;
import trc.pl.Core.InitializeTask;
import trc.pl.Core.InitializeTaskDelegate;

/**--------------------------------------------------------------------------------------------------------------------
 * Main
 *
 * The activity that launches whenever the application is opened.
 * It performs and manages the user login, securing the other activities behind a login
 * screen as well as performing the other requirements of the application.
 *
--------------------------------------------------------------------------------------------------------------------*/

public class Main extends LoginActivity implements InitializeTaskDelegate, OnEulaAgreedTo
{
    // Constants
    private static final int LOADING_DIALOG = 1234;

    // This records the task we are using to initialize.
    public static InitializeTask initializeTask;

	/**--------------------------------------------------------------------------------------------------------------------
	 * onCreate()
	 *
     * Sets up the loading screen, reloading the string table if needed and showing the background and logo
     * of the current publication type.
	 *
	--------------------------------------------------------------------------------------------------------------------*/

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        Debug.log("MAIN", "MAIN onCreate() -> StartupProcess.currentStage = " + StartupProcess.currentStage);

		super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // Reload only when the process lost the table after startup had begun; in the starting
        // state the initialize task loads it instead.
        if (!StringTable.isStringTableLoaded() && (StartupProcess.currentStage != StartupProcess.StartupProcessStages.UNINITIALIZED_STARTING_STATE))
            StringTable.reloadStringTable(this);

        RelativeLayout loadingScreenLayout = findViewById(R.id.LoadScreenLayout);
        ImageView loadingScreenLogo = findViewById(R.id.LoadScreenLogo);

        // There is no default case, so any other publication type keeps the background and logo
        // from the layout.
        switch (Publications.currentPublicationType())
        {
            case PRL:
                loadingScreenLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_prl));
                loadingScreenLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_prl_with_text));
                break;

            case PL:
                loadingScreenLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_pl));
                loadingScreenLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_pl_with_text));
                break;

            case PTL:
                loadingScreenLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_ptl));
                loadingScreenLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_ptl_with_text));
                break;

            case PRLC:
                loadingScreenLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_prlc));
                loadingScreenLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_prlc_with_text));
                break;

            case PLC:
                loadingScreenLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_plc));
                loadingScreenLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_plc_with_text));
                break;
        }
    }

    @Override
    protected void onStart()
    {
        Debug.log("MAIN", "MAIN onStart() -> StartupProcess.currentStage = " + StartupProcess.currentStage);

        super.onStart();
    }

	/**--------------------------------------------------------------------------------------------------------------------
	 * onPause()
	 *
     * If the activity is being paused while initialization is in progress we will cancel the initialization
     * task and reset the startup process to the uninitialized stage.
	 *
	--------------------------------------------------------------------------------------------------------------------*/

    @Override
    public void onPause()
    {
        Debug.log("MAIN", "MAIN onPause() -> StartupProcess.currentStage = " + StartupProcess.currentStage);

        // The reference is non-null only while a task runs, because the task clears it in
        // onPostExecute.
        if (initializeTask != null)
        {
            Debug.log("MAIN", "Leaving the activity while initialization in progress, going to reset to uninitialized.");

            // Important to clear our reference to this, and of course to cancel our task.
            initializeTask.cancel(true);
            // Clearing the delegate stops a finishing task from calling back into this paused
            // activity and keeps it from being held in memory.
            initializeTask.clearDelegate();
            initializeTask = null;

            // Makes sure that we aren't in an initialized state so our login screen routine will run.
            StartupProcess.setStartupProcessStage(StartupProcessStages.UNINITIALIZED_STARTING_STATE);
        }

        super.onPause();
    }

    /**--------------------------------------------------------------------------------------------------------------------
     * onResume()
     *
     * Used ot handle the view of the application and to handle the initialization every time we
     * enter the main screen for the activity, or to automatically go to the login screen.
     *
     --------------------------------------------------------------------------------------------------------------------*/

	@Override
	public void onResume()
	{
		Debug.log("MAIN", "MAIN onResume() -> StartupProcess.currentStage = " + StartupProcess.currentStage);

		super.onResume();

        // onActivityResult runs before onResume, so a stage set there is acted on here.
        switch (StartupProcess.currentStage)
		{
			// Main activity has resumed and the login screen should be presented.
			case SHOW_LOGIN_SCREEN:
            {
				Debug.log("MAIN", "StartupProcess.currentStage = SHOW_LOGIN_SCREEN");
				// Each show branch moves the stage on first, so the next resume does not replay
				// the same screen request.
				StartupProcess.setStartupProcessStage(StartupProcessStages.RESTORING_PREVIOUS_SCREEN);
				showLoginScreen(false);
			}
			break;

			// Main activity has resumed and the login screen with automatic login process should be presented.
			case SHOW_LOGIN_SCREEN_AUTO_LOGIN:
            {
				Debug.log("MAIN", "StartupProcess.currentStage = SHOW_LOGIN_SCREEN_AUTO_LOGIN");
				StartupProcess.setStartupProcessStage(StartupProcessStages.RESTORING_PREVIOUS_SCREEN);
				showLoginScreen(true);
			}
			break;

			// Main activity has resumed and main screen should be presented.
			case SHOW_MAIN_SCREEN:
            {
				Debug.log("MAIN", "StartupProcess.currentStage = SHOW_MAIN_SCREEN");
				StartupProcess.setStartupProcessStage(StartupProcessStages.RESTORING_PREVIOUS_SCREEN);
                showMainScreen();
            }
			break;

			// Default is that we need to show the login screen, and if the user and content are valid we should try to log
            // in automatically.
			default:
            {
				// Every stage not listed above, RESTORING_PREVIOUS_SCREEN included, leads to a
				// full reset and a new initialization.
				Debug.log("MAIN", "StartupProcess.currentStage = " + StartupProcess.currentStage);

                // Dump any loaded content bundle and menu data before initializing.
                Debug.log("MAIN", "Dumping content database and menu if they are loaded, and initializing.");
                ContentBundle.close_content_database();
                Menu.dumpMenu();

                // This is set before the reset so that the main screen restores its hierarchy once
                // it is reached again.
                MainScreen.shouldRestoreScreenHierarchy = true;

                // Close any remaining activities in the activity list before going through the startup process.
                ActivityList.sharedInstance().closeAllActivities();

                // Initialize through the EULA, and then will either automatically login, open the content offline or
                // otherwise request a new login as the last recorded database user information is invalid.
                if (Eula.show(this))
                    initialize();

            }
            break;
		}
	}

	/**--------------------------------------------------------------------------------------------------------------------
	 * onEulaAgreedTo()
	 *
     * This is the callback from the Eula object when we show this the first time.  We now will perform the
     * post agreement tasks and initialize the applications core processes and data.
	 *
	--------------------------------------------------------------------------------------------------------------------*/

	@Override
	public void onEulaAgreedTo()
	{
        // Initialize the core before performing any other actions.
        initialize();
    }

	/**--------------------------------------------------------------------------------------------------------------------
	 * initialize()
	 *
     * Called at startup, performs the initialization of the trusted certificate store to allow
	 * connections to the server.
	 *
	--------------------------------------------------------------------------------------------------------------------*/

	private void initialize()
	{
        // Now initialize static internal storage path members needed application wide.
        ContentBundle.applicationFilesDirectory = getFilesDir().getAbsolutePath();
        // External storage is set here, before the task starts, so the bundle cleanup in the task
        // can use it.
        File externalFilesDirectory = getExternalFilesDir(null);
        ContentBundle.externalStorageFilesDirectory = externalFilesDirectory == null ? null : externalFilesDirectory.getAbsolutePath();

        // Show the loading dialog to indicate initialization is in progress.
        showDialog(LOADING_DIALOG);

        // Generate the string for our device information up front so that it is available always.
        Authentication.generateStringWithDeviceInformation(this);

        // Get a new task object and set the initializeTask reference to it.
        initializeTask = new InitializeTask(this);
        // The delegate goes in as the execute argument and is stored on the background thread, not
        // through the constructor.
        AsyncTaskHelper.executeTask(initializeTask, this);
    }

    @Override
    public void onInitializationComplete()
    {
        // This runs on the UI thread after the task finishes, and only if the task was not
        // cancelled.
        Debug.log("SYSTEM", "Initialization complete.");

        // Now that our initialization routines are complete, dismiss the loading dialog.
        removeDialog(LOADING_DIALOG);

        // Perform the network connectivity test now that the trusted store is initialized.
        Network.perform_network_reachability_test(this);

        // The string table is loaded by the task, so the title can only be looked up after it
        // completes.
        setTitle(StringTable.stringForKey("WelcomeMessage"));

        // Check the database to see if there is a saved user in it.  If there is an authenticated user with valid
        // content we start the network login process when online, or open the content offline otherwise.  In all
        // other cases the login screen is shown.
        UserData user = UserDB.get_user_data();

        // Authenticated with valid content leads to an online login or an offline open; anything
        // else shows the login screen.
        if (user.authenticated)
        {
            if (ContentBundle.validContentBundleExists())
            {
                if (Network.network_is_available())
                {
                    // Starting only when no request is underway keeps repeated initializations
                    // from sending the login twice.
                    if (Authentication.isAuthenticationUnderway())
                        Debug.log("SYSTEM",
                                "Database has a user, valid content exists and the network is available.  " +
                                "However an authentication request is already underway, not starting another request.");

                    else
                    {
                        Debug.log("SYSTEM", "Database has a user, valid content exists and the network is available, starting automtic login.");

                        // Save the object members for the request.
                        emailAddressUsedForRequest = user.emailAddress;
                        passwordUsedForRequest = user.password;
                        Authentication.delegate = this;

                        Authentication.start_login_process(user.emailAddress, user.password);
                    }
                }

                // Database has a valid user and valid content exists but the network is not available, offline start.
                else
                {
                    Debug.log("SYSTEM", "Database has a valid user and valid content exists but the network is not available, opening content for offline.");
                    // Offline start opens the bundle without a network login.
                    openContentBundle(false);
                }
            }

            else
            {
                // There was an authenticated user in the database but we had no valid content bundles.
                Debug.log("SYSTEM", "There is an authenticated user in the database, but no valid content, showing login screen.");
                // Passing true asks for the automatic login on the login screen, since a saved
                // user exists.
                showLoginScreen(true);
            }
        }

        else
        {
            Debug.log("SYSTEM", "No previously authenticated user, showing the login screen.");
            showLoginScreen(false);
        }
    }

	/**--------------------------------------------------------------------------------------------------------------------
	 * onCreateDialog()
	 *
	 * This is called whenever a dialog is requested to be shown.  The dialog passed by the id is created depending on
	 * which dialog is requested.  Each dialog that can be requested should handeled here.
	 *
	--------------------------------------------------------------------------------------------------------------------*/

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// First try to get a dialog from the super class.
		Dialog dialog = super.onCreateDialog(id);

		// A superclass dialog for the same id takes priority; an id nobody handles returns null.
		if (dialog == null)
		{
			switch (id)
			{
				case LOADING_DIALOG:
				{
					ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setTitle("");
					progressDialog.setMessage("Loading...");
					progressDialog.setIndeterminate(true);
					// The dialog cannot be cancelled, so Back cannot dismiss it while
					// initialization runs; onInitializationComplete removes it.
					progressDialog.setCancelable(false);
					dialog = progressDialog;
				}
				break;
			}
		}

		return dialog;
	}

	/**--------------------------------------------------------------------------------------------------------------------
	 * onActivityResult()
	 *
     * Called when a child activity that this activity launched returns.  This checks to see what the return
     * code was to know what the next activity to show is, and initiates the launch of the activity.
	 *
	--------------------------------------------------------------------------------------------------------------------*/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forward the result codes to the super class.
		super.onActivityResult(requestCode, resultCode, data);

        // Stop our updater if it was running, as we are coming out of another activity.
        Updater.stopUpdating();

		// Now we need to check what the return code was to know what the next activity to show is.
		if (resultCode == 3)
		{
			// Result code 3 maps to SHOW_LOGIN_SCREEN, which onResume then acts on.
			Debug.log("SYSTEM", "Returned to main activity with request to show login screen without automatic login process.");
			StartupProcess.setStartupProcessStage(StartupProcessStages.SHOW_LOGIN_SCREEN);
		}

		// We do need to start the stored user automatic login process.
		else if (resultCode == 4)
		{
			// Result code 4 maps to SHOW_LOGIN_SCREEN_AUTO_LOGIN.
			Debug.log("SYSTEM", "Returned to main activity with request to show login screen with automatic login process.");
			StartupProcess.setStartupProcessStage(StartupProcessStages.SHOW_LOGIN_SCREEN_AUTO_LOGIN);
		}

		// We need to go to the main screen.
		else if (resultCode == 5)
		{
			// Result code 5 maps to SHOW_MAIN_SCREEN.
			Debug.log("SYSTEM", "Returned to main activity with request to show the main menu.");
			StartupProcess.setStartupProcessStage(StartupProcessStages.SHOW_MAIN_SCREEN);
		}

        // Ignore the return code that indicates we are closing all activities to ensure we start afresh.
        else if (resultCode == 6)
        {
            // Result code 6 leaves the stage unchanged, so onResume follows whatever stage is
            // already set.
            Debug.log("SYSTEM", "Return to main activity with force close from activity flush result code, ignoring this child result code.");
        }

		// Otherwise there is no active request for loading another view so finish the application.
		else
		{
			Debug.log("SYSTEM", "Returned to main activity with no request to load a new screen.  Finishing the root activity.");
			// The stage is reset before finishing so the next launch runs the full startup again.
			StartupProcess.setStartupProcessStage(StartupProcessStages.UNINITIALIZED_STARTING_STATE);
			finish();
		}
	}
}
