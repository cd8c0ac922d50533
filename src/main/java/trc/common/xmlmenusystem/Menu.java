/*
 * Parses the menu XML into the static list of item titles that MainScreen shows. loadMenu collects
 * the title attribute of every item element, in document order. dumpMenu sets the list to null so
 * that the next MainScreen reloads it.
 */
package trc.common.xmlmenusystem;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import trc.common.debug.Debug;

/**
 * The menu of the open content bundle: the titles of its items, or null when it is not loaded.
 */
public class Menu
{
    public static List<String> itemTitles;

    public static void loadMenu(String xml)
    {
        List<String> titles = new ArrayList<>();
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // A parse error keeps the titles collected so far, so a broken document can give a
            // partial or empty list, but never null.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
                if (event == XmlPullParser.START_TAG && parser.getName().equals("item"))
                    titles.add(parser.getAttributeValue(null, "title"));
        }
        catch (Exception e)
        {
            Debug.log("MENU", "Could not read the menu: " + e);
        }
        itemTitles = titles;
    }

    public static void dumpMenu()
    {
        itemTitles = null;
    }
}
