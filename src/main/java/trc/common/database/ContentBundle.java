/*
 * Manages the content bundle file under applicationFilesDirectory, which must be set before any
 * call because every path is built from it. validContentBundleExists opens a separate read-only
 * connection just to check for menu XML. open_content_database keeps one shared read-only
 * connection, which menu_xml reads under the class lock. A separate routine deletes .bundle files
 * from externalStorageFilesDirectory.
 */
package trc.common.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * The content bundle: one SQLite file in the application's files folder that holds the menu XML.
 */
public class ContentBundle
{
    public static final String BUNDLE_FILE_NAME = "content.bundle";

    public static String applicationFilesDirectory;
    public static String externalStorageFilesDirectory;

    private static SQLiteDatabase contentDatabase;

    public static File bundleFile()
    {
        return new File(applicationFilesDirectory, BUNDLE_FILE_NAME);
    }

    private static SQLiteDatabase openBundle()
    {
        return SQLiteDatabase.openDatabase(bundleFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private static String menuXml(SQLiteDatabase database)
    {
        // stringForQuery returns the first column of the first row. A missing table, or an empty
        // one, throws a SQLiteException subclass, which validContentBundleExists turns into false.
        return DatabaseUtils.stringForQuery(database, "SELECT xml FROM menu", null);
    }

    // Valid when the bundle is there, opens and holds a menu.
    public static boolean validContentBundleExists()
    {
        try (SQLiteDatabase database = openBundle())
        {
            return menuXml(database) != null;
        }
        catch (SQLiteException e)
        {
            return false;
        }
    }

    public static synchronized void open_content_database()
    {
        // Closing first means only one shared connection stays open when the bundle is reopened,
        // for example after Updater has replaced the file.
        close_content_database();
        contentDatabase = openBundle();
    }

    public static synchronized String menu_xml()
    {
        return menuXml(contentDatabase);
    }

    public static synchronized void close_content_database()
    {
        if (contentDatabase != null)
            contentDatabase.close();
        contentDatabase = null;
    }

    // Removes the bundle files that an earlier version kept in external storage.
    public static void performVersionUpgradeBundleCleanupCheck(Context context)
    {
        // Nothing is deleted when there is no external directory, or when listFiles returns null
        // because the folder is missing or unreadable.
        File[] oldBundles = externalStorageFilesDirectory == null ? null : new File(externalStorageFilesDirectory).listFiles((folder, name) -> name.endsWith(".bundle"));
        if (oldBundles != null)
            for (File oldBundle : oldBundles)
                oldBundle.delete();
    }
}
