/*
 * Runs the login flow for an activity. showLoginScreen installs the form, and login records the
 * credentials and starts Authentication with this activity as its delegate. The delegate callbacks
 * then either save the user and open the bundle, or show the refusal. openContentBundle with
 * online set first runs Updater and then calls itself offline. Offline, it opens the bundle
 * database and starts MainScreen for a result, or falls back to the form when no valid bundle
 * exists.
 */
package trc.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.network.Authentication;
import trc.common.network.Updater;
import trc.common.utility.StringTable;

/**
 * The activity that logs the user in and opens the content bundle on the main screen.
 */
public class LoginActivity extends Activity implements Authentication.AuthenticationDelegate
{
    // The email address and password of the login under way.
    protected String emailAddressUsedForRequest;
    protected String passwordUsedForRequest;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Publications works out the publication type from this value, so it must be set before
        // currentPublicationType is called.
        Publications.packageName = getPackageName();
    }

    // Puts the login form into this activity; autoLogin fills in the saved user and logs in at once.
    public void showLoginScreen(boolean autoLogin)
    {
        setContentView(R.layout.login);
        final EditText email = findViewById(R.id.LoginEmail);
        final EditText password = findViewById(R.id.LoginPassword);
        findViewById(R.id.LoginButton).setOnClickListener(view -> login(email.getText().toString(), password.getText().toString()));

        if (autoLogin)
        {
            UserData user = UserDB.get_user_data();
            email.setText(user.emailAddress);
            password.setText(user.password);
            login(user.emailAddress, user.password);
        }
    }

    private void login(String emailAddress, String password)
    {
        // Kept in fields because the callback receives no credentials; onLoginAccepted saves
        // exactly these values.
        emailAddressUsedForRequest = emailAddress;
        passwordUsedForRequest = password;
        // Authentication.delegate is a single static field, so the activity that started the
        // latest login gets the answer.
        Authentication.delegate = this;
        Authentication.start_login_process(emailAddress, password);
    }

    @Override
    public void onLoginAccepted()
    {
        UserData user = new UserData();
        user.emailAddress = emailAddressUsedForRequest;
        user.password = passwordUsedForRequest;
        user.authenticated = true;
        UserDB.save_user_data(user);
        openContentBundle(true);
    }

    // A refused automatic login comes back to the login form too.
    @Override
    public void onLoginRefused()
    {
        // A missing message view means the form is not on screen yet, so the form is installed
        // before the text is set.
        if (findViewById(R.id.LoginMessage) == null)
            showLoginScreen(false);
        ((TextView) findViewById(R.id.LoginMessage)).setText(StringTable.stringForKey("LoginRefused"));
    }

    // Online the bundle is brought up to date first; without a valid bundle the login form shows.
    public void openContentBundle(boolean online)
    {
        if (online)
            Updater.update(() -> openContentBundle(false));
        else if (ContentBundle.validContentBundleExists())
        {
            ContentBundle.open_content_database();
            showMainScreen();
        }
        else
            showLoginScreen(false);
    }

    public void showMainScreen()
    {
        startActivityForResult(new Intent(this, MainScreen.class), 0);
    }
}
