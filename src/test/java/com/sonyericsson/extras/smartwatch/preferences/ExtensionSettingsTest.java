/*
 * Exercises the per-extension settings screen, which is opened with a packageName extra. Its rows
 * depend on what the extension uses. After each change the test calls idle() and then checks the
 * engine's settings, its extension provider or the frames the watch received. An unknown package
 * gets a toast and keeps every row. The describe helper flattens the screen into one string that
 * can be compared.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.sonyericsson.extras.smartwatch.AppTestCase;
import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** An extension's settings (ExtensionPreferences). */
public class ExtensionSettingsTest extends AppTestCase {

    private static final String MESSAGES = "com.example.messages";

    @Test
    public void settingsReachEngineAndWatch() throws Exception {
        connectWatch();
        send("WIDGET_TOUCH", 0, 0, 64, 64); // the new-events widget opens the event level
        send("LEVEL_NOTIFICATION", 6);
        ExtensionPreferences screen = open(MESSAGES);
        // The screen title comes first, then each row's title with its summary in parentheses when
        // it has one. Messages appears twice because the screen title and the first row share that
        // text.
        assertEquals("Messages, Messages, Settings, Notification (Show message), Show in new "
                + "events (List its events among the new events), Display as widget",
                describe(screen));
        AhaSettings settings = engine().getAhaSettings();
        AeaProvider provider = engine().getAeaProvider();
        Aea messages = provider.getAea(MESSAGES);

        // The custom settings row starts an activity inside the extension's own package, here
        // com.example.messages.Settings.
        click(screen.findPreference("extensionGeneralCustomSettingsPref"));
        Intent custom = shadowOf(screen).getNextStartedActivity();
        assertEquals(MESSAGES, custom.getComponent().getPackageName());
        assertEquals("com.example.messages.Settings", custom.getComponent().getClassName());

        ((ListPreference) pref(screen, R.string.notify_pref_key2)).setValue("1");
        idle();
        // Value 1 turns the message text off but keeps notifications on, and the row's summary
        // follows the new value.
        assertEquals("Show icon only", pref(screen, R.string.notify_pref_key2).getSummary());
        assertFalse(settings.isNotificationMessageEnabled(MESSAGES));
        assertTrue(settings.isNotificationEnabled(MESSAGES));

        check(screen, R.string.enable_widget_pref_key, true);
        assertTrue(provider.getWidgetList().contains(messages));

        // Hiding Messages from new events leaves no unread events there, so the watch is sent an
        // OPEN_APP_START_REQ frame for the no-events screen.
        check(screen, R.string.show_in_new_event_flow_key, false);
        assertEquals(0, provider.getNewEventsAea().getUnreadEventCount());
        assertNotNull("no events left: the no-events screen",
                find(watch.idle(300), "OPEN_APP_START_REQ"));

        // Disabling the extension as a whole removes it from the widget list and leaves no
        // notification extensions at all.
        check(screen, R.string.enable_aea_pref_key, false);
        assertFalse(provider.getWidgetList().contains(messages));
        assertTrue(provider.getNotificationAeaList().isEmpty());
        // Turning the widget box off and on again while the extension is disabled must not bring
        // the widget back.
        check(screen, R.string.enable_widget_pref_key, false);
        check(screen, R.string.enable_widget_pref_key, true);
        assertFalse("a disabled extension shows no widget",
                provider.getWidgetList().contains(messages));
    }

    @Test
    public void showsOnlyTheSettingsTheExtensionUses() throws Exception {
        connectWatch();
        assertEquals("Weather, Weather, Display as widget", describe(open("com.example.weather")));
        assertEquals("Remote, Remote", describe(open("com.example.control")));
        assertEquals("New events, New events, Display as widget",
                describe(open("com.sonyericsson.j2.newevents")));
    }

    @Test
    public void unknownExtensionIsReported() {
        // An unknown package is reported by a toast and keeps all five rows that Messages shows;
        // none is hidden.
        ExtensionPreferences screen = open("com.example.gone");
        assertEquals("Loading failed: Unknown extension", ShadowToast.getTextOfLatestToast());
        assertEquals(5, screen.getPreferenceScreen().getPreferenceCount());
    }

    /**
     * Builds the activity through its full lifecycle, with the package name in the packageName
     * extra that the screen reads.
     */
    private ExtensionPreferences open(String packageName) {
        return Robolectric.buildActivity(ExtensionPreferences.class,
                new Intent(app, ExtensionPreferences.class).putExtra("packageName", packageName))
                .setup().get();
    }

    private static Preference pref(ExtensionPreferences screen, int key) {
        return screen.findPreference(screen.getString(key));
    }

    /**
     * Sets the box directly, without a click, then idles so the effects have run before the caller
     * asserts.
     */
    private static void check(ExtensionPreferences screen, int key, boolean checked) {
        ((CheckBoxPreference) pref(screen, key)).setChecked(checked);
        idle();
    }

    /**
     * Calls the row's click listener directly instead of clicking a view, so a row without a
     * listener fails here with a NullPointerException.
     */
    private static void click(Preference p) {
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
    }

    private static String describe(ExtensionPreferences screen) {
        PreferenceScreen ps = screen.getPreferenceScreen();
        StringBuilder sb = new StringBuilder(String.valueOf(screen.getTitle()));
        for (int i = 0; i < ps.getPreferenceCount(); i++) {
            Preference p = ps.getPreference(i);
            sb.append(", ").append(p.getTitle());
            if (p.getSummary() != null) {
                sb.append(" (").append(p.getSummary()).append(')');
            }
        }
        return sb.toString();
    }
}
