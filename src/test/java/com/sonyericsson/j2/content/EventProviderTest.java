/*
 * Exercises the event-provider stack through a real ContentResolver. TestProvider, registered
 * under LwmContract.AUTHORITY, keeps source and event tables in an in-memory SQLite database and
 * calls notifyChange after each write. setUp seeds two sources and four events, then wraps
 * LwmEventProvider (fed by a cached LwmSourceProvider) in CachingEventProvider. The settings
 * object is an AhaSettings proxy whose last fetched event id lives in a one-element array. Each
 * observer callback is logged as "kind package", so tests that write through the resolver idle the
 * main looper and then compare that log; two further tests check ImageScaler and the day-based
 * formatting of Event's published time.
 */
package com.sonyericsson.j2.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.lwm.LwmContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Tests the event providers against an in-memory stand-in of LWM's source and event tables.
 */
@RunWith(RobolectricTestRunner.class)
public class EventProviderTest {

    /** LWM's source and event tables in an in-memory database; notifies every change. */
    public static class TestProvider extends ContentProvider {
        /**
         * Recreated by onCreate each time setUp registers the provider, so every test starts from
         * empty tables.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLite keep the database in memory only.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE source (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT,"
                    + " icon1 TEXT, icon2 TEXT, action1 TEXT, action2 TEXT, action3 TEXT)");
            db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, sourceId INTEGER,"
                    + " title TEXT, message TEXT, publishedTime INTEGER, readStatus INTEGER,"
                    + " eventImageUri TEXT, profileImageUri TEXT, displayName TEXT,"
                    + " contactsReference TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // The URI's last path segment is taken as the table name, so only URIs ending in
            // source or event find a table; grouping and having are not supported.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null,
                    sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 when the insert fails.
            long id = db.insert(uri.getLastPathSegment(), null, values);
            // Every write notifies on the written URI, which lets the providers under test see
            // changes made directly through the resolver.
            getContext().getContentResolver().notifyChange(uri, null);
            // The returned URI ends in the new row id, which insertSource and insertEvent parse
            // back into an int.
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int count = db.update(uri.getLastPathSegment(), values, selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int count = db.delete(uri.getLastPathSegment(), selection, args);
            // Delete notifies too, even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private ContentResolver resolver;
    /**
     * A one-element array, so the settings proxy's lambda can both read and replace the stored id.
     */
    private final int[] lastFetchedEventId = new int[1];
    private EventProvider eventProvider;
    /**
     * Observer callbacks in arrival order, each as "kind package".
     */
    private final List<String> callbacks = new ArrayList<String>();

    @Before
    public void setUp() {
        // Registers a fresh TestProvider for the authority, giving every test newly created
        // tables.
        Robolectric.setupContentProvider(TestProvider.class, LwmContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Seeding trace: sources a=1 and b=2; events 1 (a, time 100, read), 2 (a, 300, unread), 3
        // (b, 200, read), 4 (a, 200, unread).
        int a = insertSource("a");
        int b = insertSource("b");
        insertEvent(a, 100, 1);
        insertEvent(a, 300, 0);
        insertEvent(b, 200, 1);
        // Event 4's id is stored as last fetched, so only rows inserted after setUp count as newly
        // added.
        lastFetchedEventId[0] = insertEvent(a, 200, 0);
        // The proxy answers getLastFetchedEventId from the array and stores
        // setLastFetchedEventId's argument into it; any other AhaSettings method returns null.
        AhaSettings settings = (AhaSettings) Proxy.newProxyInstance(
                AhaSettings.class.getClassLoader(), new Class<?>[] {AhaSettings.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setLastFetchedEventId")) {
                        lastFetchedEventId[0] = (Integer) args[0];
                    }
                    return method.getName().equals("getLastFetchedEventId")
                            ? lastFetchedEventId[0] : null;
                });
        // LwmEventProvider queries the resolver and resolves each event's source through
        // CachingSourceProvider over LwmSourceProvider; the tests read through the caching layer
        // on top.
        eventProvider = new CachingEventProvider(new LwmEventProvider(null, resolver,
                new CachingSourceProvider(new LwmSourceProvider(resolver)), settings), settings);
        eventProvider.addEventObserver(new EventObserver() {
            @Override
            public void onUnreadEventsAdded(Source source) {
                callbacks.add("unreadAdded " + source.getPackageName());
            }

            @Override
            public void onOldEventsAddedOrDeleted(Source source) {
                callbacks.add("oldAddedOrDeleted " + source.getPackageName());
            }

            @Override
            public void onUnreadCountChanged(Source source) {
                callbacks.add("unreadCountChanged " + source.getPackageName());
            }

            @Override
            public void onAllEventsDeleted(Source source) {
                callbacks.add("allDeleted " + source.getPackageName());
            }
        });
    }

    private int insertSource(String packageName) {
        ContentValues values = new ContentValues();
        values.put(LwmContract.Source.PACKAGE_NAME, packageName);
        // Only the first action slot is filled, so each source reports one action, as the first
        // test checks.
        values.put(LwmContract.Source.ACTIONS[0], "Reply");
        return Integer.parseInt(resolver.insert(LwmContract.Source.URI, values).getLastPathSegment());
    }

    private int insertEvent(int sourceId, long publishedTime, int readStatus) {
        ContentValues values = new ContentValues();
        values.put(LwmContract.Event.SOURCE_ID, sourceId);
        values.put(LwmContract.Event.PUBLISHED_TIME, publishedTime);
        values.put(LwmContract.Event.READ_STATUS, readStatus);
        return Integer.parseInt(resolver.insert(LwmContract.Event.URI, values).getLastPathSegment());
    }

    /**
     * Joins the events' LWM ids with single spaces; an empty list gives "".
     */
    private static String ids(List<Event> events) {
        StringBuilder ids = new StringBuilder();
        for (Event event : events) {
            ids.append(event.getLwmId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void getEventsIsNewestFirstPerPackage() {
        // Newest published first: a's events at times 300, 200 and 100 are ids 2, 4 and 1; event 3
        // belongs to b.
        assertEquals("2 4 1", ids(eventProvider.getEvents("a")));
        assertEquals("3", ids(eventProvider.getEvents("b")));
        assertEquals(1, eventProvider.getEvents("a").get(0).getSource().getActionsCount());
    }

    @Test
    public void latestAddedUnreadEventsAreAfterTheIdNewestAddedFirst() {
        // Unread events with an id above 1 are 2 and 4, listed highest id first; a count of 1
        // keeps only 4, and nothing unread lies above id 4.
        assertEquals("4 2", ids(eventProvider.getLatestAddedUnreadEvents(10, 1)));
        assertEquals("4", ids(eventProvider.getLatestAddedUnreadEvents(1, 1)));
        assertEquals("", ids(eventProvider.getLatestAddedUnreadEvents(10, 4)));
    }

    @Test
    public void markEventAsReadReachesLwm() {
        Event event = eventProvider.getEventById(2);
        // Marking read must update both the Event object and the readStatus column of row 2.
        eventProvider.markEventAsRead(event);
        assertTrue(event.isRead());
        try (Cursor cursor = resolver.query(LwmContract.Event.URI, null, "_id = 2 AND readStatus = 1",
                null, null)) {
            assertEquals(1, cursor.getCount());
        }
        // Idling the main looper runs the queued change notifications before the callback log is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the unread count of source a changes; no events are added or removed.
        assertEquals("[unreadCountChanged a]", callbacks.toString());
    }

    @Test
    public void newUnreadEventIsReportedWithItsSource() {
        // Source 2 is b; the new row gets id 5, is unread and has the latest time, 400.
        int id = insertEvent(2, 400, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[unreadAdded b]", callbacks.toString());
        // Reporting the new event advanced the stored last fetched id from 4 to 5.
        assertEquals(id, lastFetchedEventId[0]);
        // Event 5 (time 400) now comes before event 3 (time 200).
        assertEquals("5 3", ids(eventProvider.getEvents("b")));
    }

    @Test
    public void deletingAllEventsOfASourceIsReported() {
        // Removes event 3, b's only event.
        resolver.delete(LwmContract.Event.URI, LwmContract.Event.SOURCE_ID + " = ?",
                new String[] {"2"});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[allDeleted b]", callbacks.toString());
        assertEquals("", ids(eventProvider.getEvents("b")));
    }

    @Test
    public void scaleIfNecessaryGivesTheExactSize() {
        Bitmap icon = Bitmap.createBitmap(48, 20, Bitmap.Config.ARGB_8888);
        // A 48 by 20 bitmap comes out exactly 30 by 30, so the aspect ratio is not kept.
        Bitmap scaled = ImageScaler.scaleIfNecessary(icon, 30, 30);
        assertEquals(30, scaled.getWidth());
        assertEquals(30, scaled.getHeight());
        // An image already at the target size comes back as the same instance, and null passes
        // through as null.
        assertSame(scaled, ImageScaler.scaleIfNecessary(scaled, 30, 30));
        assertNull(ImageScaler.scaleIfNecessary(null, 30, 30));
    }

    @Test
    public void publishedTimeCountsLocalCalendarDays() {
        TimeZone zone = TimeZone.getDefault();
        try {
            long now = System.currentTimeMillis();
            // A zone where it is 00:01 now: two minutes ago was yesterday there.
            int offset = (int) ((1 - now / 60000 % 1440 + 1440 + 720) % 1440) - 720;
            // Builds a custom id such as GMT-09:59 from the offset's sign, hours and minutes;
            // Locale.ROOT keeps the digits ASCII.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%s%02d:%02d",
                    offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
            // Published two minutes before now, which in that zone is 23:59 of the previous day.
            Event event = new Event(1, null, null, null, now - 120000, 0, null, null, null, null,
                    null);
            assertEquals("Yesterday", event.getFormattedPublishedTime());
        } finally {
            // Restores the default zone so later tests are unaffected.
            TimeZone.setDefault(zone);
        }
    }
}
