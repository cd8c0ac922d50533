/*
 * Shows the bundle's menu titles as a plain one-line list. Each instance is registered with
 * ActivityList while it is alive, so closeAllActivities can finish it. The menu is parsed from the
 * open content database only when it was never loaded or a restore was requested.
 */
package trc.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import trc.common.database.ContentBundle;
import trc.common.xmlmenusystem.Menu;

/**
 * The screen that lists the titles of the content bundle's menu.
 */
public class MainScreen extends Activity
{
    // Set when the application starts again, so the menu is reloaded from the bundle.
    public static boolean shouldRestoreScreenHierarchy;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityList.sharedInstance().add(this);

        // ContentBundle.open_content_database must have run first, since menu_xml reads the open
        // database.
        if (shouldRestoreScreenHierarchy || Menu.itemTitles == null)
        {
            Menu.loadMenu(ContentBundle.menu_xml());
            shouldRestoreScreenHierarchy = false;
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Menu.itemTitles));
        setContentView(list);
    }

    @Override
    protected void onDestroy()
    {
        ActivityList.sharedInstance().remove(this);
        super.onDestroy();
    }
}
