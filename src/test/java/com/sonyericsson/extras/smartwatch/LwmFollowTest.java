package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceCategory;

import com.sonyericsson.extras.smartwatch.preferences.NewmanExtensions;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.lwm.LwmContract;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The extension lists follow what is registered in LWM. */
public class LwmFollowTest extends AppTestCase {

    /**
     * Package given to the extension the first test registers as id 4.
     */
    private static final String NEWS = "com.example.news";
    /**
     * Package of the seeded widget extension whose LWM id is 2, which the delete and update below
     * rely on.
     */
    private static final String WEATHER = "com.example.weather";

    @Test
    public void extensionRegisteredInLwmIsListedAndAskedForItsFirstImage() throws Exception {
        connectWatch();
        NewmanExtensions screen = Robolectric.buildActivity(NewmanExtensions.class).setup().get();
        // Clears broadcasts sent at startup so the loop below sees only those caused by the
        // inserts.
        shadowOf(app).clearBroadcastIntents();

        // Inserts the extension row and then a registration naming this app as host with widget
        // API 1; each insert is followed by idle.
        insert(LwmContract.Extension.URI, LwmContract.ID, 4, LwmContract.Extension.NAME, "News",
                LwmContract.Extension.PACKAGE_NAME, NEWS,
                LwmContract.Extension.EXTENSION_KEY, "key4");
        insert(LwmContract.ApiRegistration.URI, LwmContract.ApiRegistration.EXTENSION_ID, 4,
                LwmContract.ApiRegistration.HOST_APP_PACKAGE_NAME, app.getPackageName(),
                LwmContract.ApiRegistration.WIDGET_API_VERSION, 1);

        Aea news = aeas().getAea(NEWS);
        assertNotNull(news);
        assertTrue(aeas().getWidgetList().contains(news));
        Intent first = null;
        // Every refresh broadcast must target News; the last one found is kept and checked for its
        // key.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (AhaIntentSender.ACTION_WIDGET_START_REFRESH_IMAGE.equals(i.getAction())) {
                assertEquals(NEWS, i.getPackage());
                first = i;
            }
        }
        assertNotNull("no first widget image requested", first);
        assertEquals("key4", first.getStringExtra(AhaIntentSender.EXTRA_EXTENSION_KEY));
        assertTrue(titles(screen).contains("News"));
    }

    @Test
    public void extensionRemovedFromLwmLeavesListsAndSettings() throws Exception {
        connectWatch();
        NewmanExtensions screen = Robolectric.buildActivity(NewmanExtensions.class).setup().get();
        Aea weather = aeas().getAea(WEATHER);
        assertTrue(aeas().getWidgetList().contains(weather));
        assertTrue(prefs("widgetOrder").contains(WEATHER));
        assertTrue(titles(screen).contains("Weather"));
        // Enabling Weather stores it in the extensions preferences, so the delete below has an
        // entry to remove.
        engine().getAhaSettings().enableAea(WEATHER, true);
        idle();

        // Only the API registration of id 2 is deleted, yet the AEA, its widget order entry, its
        // preferences and its title on the screen all disappear.
        app.getContentResolver().delete(LwmContract.ApiRegistration.URI,
                LwmContract.ApiRegistration.EXTENSION_ID + " = ?", new String[] {"2"});
        idle();

        assertNull(aeas().getAea(WEATHER));
        assertFalse(aeas().getWidgetList().contains(weather));
        assertFalse(prefs("extensions").contains(WEATHER));
        // The extension's own preferences file, named after its package, is emptied rather than
        // left behind.
        assertTrue(prefs(WEATHER).getAll().isEmpty());
        assertFalse(prefs("widgetOrder").contains(WEATHER));
        assertFalse(titles(screen).contains("Weather"));
        // Messages stays on the screen, so the list was refreshed rather than emptied.
        assertTrue(titles(screen).contains("Messages"));
    }

    @Test
    public void extensionChangedInLwmIsReplacedOrUpdated() throws Exception {
        connectWatch();
        NewmanExtensions screen = Robolectric.buildActivity(NewmanExtensions.class).setup().get();
        Aea old = aeas().getAea(WEATHER);
        shadowOf(app).clearBroadcastIntents();

        // Registered again under a new id, in one go: a new AEA that asks for its first image.
        update(LwmContract.ApiRegistration.URI, LwmContract.ApiRegistration.EXTENSION_ID, "5",
                LwmContract.ApiRegistration.EXTENSION_ID + " = ?", "2");
        // Both rows move to id 5 before idle runs, so the app handles them as one change and
        // builds a new AEA.
        update(LwmContract.Extension.URI, LwmContract.ID, "5", LwmContract.ID + " = ?", "2");
        idle();
        Aea replaced = aeas().getAea(WEATHER);
        assertEquals(5, replaced.getLwmId());
        assertTrue(replaced != old);
        assertTrue(aeas().getWidgetList().contains(replaced));
        assertFalse(aeas().getWidgetList().contains(old));
        // Exactly one start-refresh broadcast for Weather since the clear: the first image request
        // of the new AEA.
        assertEquals(1, startRefreshIntents(WEATHER));

        // Renamed under the same id: the same AEA takes the new name.
        update(LwmContract.Extension.URI, LwmContract.Extension.NAME, "Forecast",
                LwmContract.ID + " = ?", "5");
        idle();
        // The same object is returned, because a name change under the same id updates the AEA in
        // place.
        assertTrue(aeas().getAea(WEATHER) == replaced);
        assertEquals("Forecast", replaced.getName());
        // The count is still one, because the rename asks for no new first image.
        assertEquals(1, startRefreshIntents(WEATHER));
        assertTrue(titles(screen).contains("Forecast"));
        assertFalse(titles(screen).contains("Weather"));
    }

    /**
     * Sets one column to a string on the rows that match where with its single argument; it does
     * not idle, so callers must run idle themselves.
     */
    private void update(Uri table, String column, String value, String where,
            String arg) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        app.getContentResolver().update(table, values, where, new String[] {arg});
    }

    /**
     * Counts start-refresh broadcasts to that package since the last clear.
     */
    private int startRefreshIntents(String packageName) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (AhaIntentSender.ACTION_WIDGET_START_REFRESH_IMAGE.equals(i.getAction())
                    && packageName.equals(i.getPackage())) {
                n++;
            }
        }
        return n;
    }

    private AeaProvider aeas() {
        return engine().getAeaProvider();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Runs the looper first so the screen shows pending changes, then collects the titles under
     * the myAppsPrefKey category.
     */
    private static List<String> titles(NewmanExtensions screen) {
        idle();
        PreferenceCategory mine = (PreferenceCategory) screen.findPreference("myAppsPrefKey");
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < mine.getPreferenceCount(); i++) {
            titles.add(String.valueOf(mine.getPreference(i).getTitle()));
        }
        return titles;
    }
}
