/*
 * Keeps one process-wide list of open child screens through a shared instance. Screens add
 * themselves when created and remove themselves when destroyed, and closeAllActivities finishes
 * every listed screen at once and empties the list.
 */
package trc.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The child screens that are open, so that a restart can close them all.
 */
public class ActivityList
{
    private static final ActivityList instance = new ActivityList();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityList sharedInstance()
    {
        return instance;
    }

    public void add(Activity activity)
    {
        activities.add(activity);
    }

    public void remove(Activity activity)
    {
        activities.remove(activity);
    }

    // Each screen returns result 6, which Main ignores, and is finished.
    public void closeAllActivities()
    {
        // The loop runs over a copy, so remove calls made while it runs cannot cause a concurrent
        // modification failure on the live list.
        for (Activity activity : new ArrayList<>(activities))
        {
            activity.setResult(6);
            activity.finish();
        }
        activities.clear();
    }
}
