/*
 * Stores a single user row in the private user.db database. initialize_user_database must run
 * before the other methods, which use the shared connection under the class lock. Calling it again
 * closes the earlier connection first.
 */
package trc.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The user database, holding the one saved user.
 */
public class UserDB
{
    private static SQLiteDatabase database;

    public static synchronized void initialize_user_database(Context context)
    {
        if (database != null)
            database.close();
        database = context.openOrCreateDatabase("user.db", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS user (email TEXT, password TEXT, authenticated INTEGER)");
    }

    public static synchronized UserData get_user_data()
    {
        UserData user = new UserData();
        try (Cursor cursor = database.rawQuery("SELECT email, password, authenticated FROM user", null))
        {
            // With no row, the returned UserData keeps its defaults: empty strings and not
            // authenticated.
            if (cursor.moveToFirst())
            {
                user.emailAddress = cursor.getString(0);
                user.password = cursor.getString(1);
                user.authenticated = cursor.getInt(2) != 0;
            }
        }
        return user;
    }

    // The new user takes the place of the one saved before.
    public static synchronized void save_user_data(UserData user)
    {
        database.delete("user", null, null);
        // Deleting first keeps the table at one row, so the first row that get_user_data reads is
        // always the latest save; authenticated is stored as 1 or 0.
        database.execSQL("INSERT INTO user VALUES (?, ?, ?)", new Object[]{user.emailAddress, user.password, user.authenticated ? 1 : 0});
    }
}
