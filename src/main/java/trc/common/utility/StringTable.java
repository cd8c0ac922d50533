/*
 * Holds the key=value strings from stringtable.properties in one volatile Properties table.
 * initialize builds a new table and publishes it only after a full load, so a failed read leaves
 * the previous table, or null, in place. stringForKey needs a loaded table.
 */
package trc.common.utility;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import trc.common.debug.Debug;

/**
 * The application's strings and settings, read from the key=value asset file.
 */
public class StringTable
{
    private static volatile Properties table;

    public static void initialize(Context context)
    {
        Properties strings = new Properties();
        try (InputStream in = context.getAssets().open("stringtable.properties"))
        {
            strings.load(in);
            table = strings;
        }
        catch (IOException e)
        {
            Debug.log("SYSTEM", "Could not read the string table: " + e);
        }
    }

    public static boolean isStringTableLoaded()
    {
        return table != null;
    }

    public static void reloadStringTable(Context context)
    {
        initialize(context);
    }

    public static String stringForKey(String key)
    {
        return table.getProperty(key);
    }
}
