package com.sonyericsson.j2.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.lwm.LwmContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the events from LWM's event table. It observes LWM's event and source tables; on each
 * change it reads the read state of all events again, compares it per source with what it read
 * before, and tells its observers on the main thread. An unread event not read before whose id
 * is above the last fetched event id (kept in the settings across restarts) counts as a new
 * unread event.
 */
public class LwmEventProvider implements EventProvider {

    private static final String[] PROJECTION = {
            LwmContract.ID, LwmContract.Event.SOURCE_ID, LwmContract.Event.TITLE,
            LwmContract.Event.MESSAGE, LwmContract.Event.PUBLISHED_TIME,
            LwmContract.Event.READ_STATUS, LwmContract.Event.EVENT_IMAGE_URI,
            LwmContract.Event.PROFILE_IMAGE_URI, LwmContract.Event.DISPLAY_NAME,
            LwmContract.Event.CONTACTS_REFERENCE
    };

    private static final String[] STATE_PROJECTION = {
            LwmContract.ID, LwmContract.Event.SOURCE_ID, LwmContract.Event.READ_STATUS
    };

    private static final String READ = "1";

    private static final String UNREAD = "(" + LwmContract.Event.READ_STATUS + " IS NULL OR "
            + LwmContract.Event.READ_STATUS + " != ?)";

    private static final String NEWEST_FIRST = LwmContract.Event.PUBLISHED_TIME + " DESC, "
            + LwmContract.ID + " DESC";

    private final AhaImageFactory imageFactory;
    private final ContentResolver contentResolver;
    private final SourceProvider sourceProvider;
    private final AhaSettings ahaSettings;
    private final List<EventObserver> observers = new CopyOnWriteArrayList<EventObserver>();
    private final ContentObserver lwmObserver;

    /**
     * The events of each source as last read, by source id. Only used on the main thread.
     */
    private HashMap<Integer, SourceEvents> snapshot;

    private int lastFetchedEventId;

    /**
     * Creates a provider reading LWM's events and starts observing LWM.
     * @param imageFactory The image factory given to each event.
     * @param contentResolver The resolver to query LWM with.
     * @param sourceProvider Gives the source of each event.
     * @param ahaSettings Keeps the last fetched event id.
     */
    public LwmEventProvider(AhaImageFactory imageFactory, ContentResolver contentResolver,
            SourceProvider sourceProvider, AhaSettings ahaSettings) {
        this.imageFactory = imageFactory;
        this.contentResolver = contentResolver;
        this.sourceProvider = sourceProvider;
        this.ahaSettings = ahaSettings;
        lastFetchedEventId = ahaSettings.getLastFetchedEventId();
        snapshot = readSnapshot();
        lwmObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onLwmChanged();
            }
        };
        contentResolver.registerContentObserver(LwmContract.Event.URI, true, lwmObserver);
        contentResolver.registerContentObserver(LwmContract.Source.URI, true, lwmObserver);
    }

    @Override
    public ArrayList<Event> getLatestAddedUnreadEvents(int maxCount, int afterEventId) {
        ArrayList<Event> events = readEvents(LwmContract.ID + " > ? AND " + UNREAD,
                new String[] {String.valueOf(afterEventId), READ}, LwmContract.ID + " DESC");
        while (events.size() > maxCount) {
            events.remove(events.size() - 1);
        }
        return events;
    }

    @Override
    public Event getEventById(int lwmId) {
        ArrayList<Event> events = readEvents(LwmContract.ID + " = ?",
                new String[] {String.valueOf(lwmId)}, null);
        return events.isEmpty() ? null : events.get(0);
    }

    @Override
    public List<Event> getEvents(String packageName) {
        ArrayList<Event> events = new ArrayList<Event>();
        for (Event event : readEvents(null, null, NEWEST_FIRST)) {
            if (event.getSource().getPackageName().equals(packageName)) {
                events.add(event);
            }
        }
        return events;
    }

    @Override
    public List<Event> getUnreadEvents(Collection<String> excludedPackageNames) {
        ArrayList<Event> events = new ArrayList<Event>();
        for (Event event : readEvents(UNREAD, new String[] {READ}, NEWEST_FIRST)) {
            if (!excludedPackageNames.contains(event.getSource().getPackageName())) {
                events.add(event);
            }
        }
        return events;
    }

    @Override
    public void markEventAsRead(Event event) {
        ContentValues values = new ContentValues();
        values.put(LwmContract.Event.READ_STATUS, 1);
        contentResolver.update(LwmContract.Event.URI, values, LwmContract.ID + " = ?",
                new String[] {String.valueOf(event.getLwmId())});
        event.setRead(true);
    }

    @Override
    public void addEventObserver(EventObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeEventObserver(EventObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void close() {
        contentResolver.unregisterContentObserver(lwmObserver);
        observers.clear();
    }

    /**
     * The events matching the selection, each with its source; events whose source is missing
     * are left out. Empty when LWM is absent.
     */
    private ArrayList<Event> readEvents(String selection, String[] selectionArgs,
            String sortOrder) {
        ArrayList<Event> events = new ArrayList<Event>();
        Cursor cursor = contentResolver.query(LwmContract.Event.URI, PROJECTION, selection,
                selectionArgs, sortOrder);
        if (cursor == null) {
            AhaLog.d("No event provider in LWM.");
            return events;
        }
        try {
            while (cursor.moveToNext()) {
                Source source = sourceProvider.getSource(cursor.getInt(1));
                if (source == null) {
                    AhaLog.d("Skipped event %d without source.", cursor.getInt(0));
                    continue;
                }
                events.add(new Event(cursor.getInt(0), source, cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getInt(5),
                        cursor.getString(6), cursor.getString(7), imageFactory,
                        cursor.getString(8), cursor.getString(9)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /**
     * The read state of every event that has a source, grouped by source id.
     */
    private HashMap<Integer, SourceEvents> readSnapshot() {
        HashMap<Integer, SourceEvents> sources = new HashMap<Integer, SourceEvents>();
        Cursor cursor = contentResolver.query(LwmContract.Event.URI, STATE_PROJECTION, null,
                null, null);
        if (cursor == null) {
            return sources;
        }
        try {
            while (cursor.moveToNext()) {
                int sourceId = cursor.getInt(1);
                SourceEvents sourceEvents = sources.get(sourceId);
                if (sourceEvents == null) {
                    Source source = sourceProvider.getSource(sourceId);
                    if (source == null) {
                        continue;
                    }
                    sourceEvents = new SourceEvents(source);
                    sources.put(sourceId, sourceEvents);
                }
                sourceEvents.readById.put(cursor.getInt(0), cursor.getInt(2) == 1);
            }
        } finally {
            cursor.close();
        }
        return sources;
    }

    /**
     * Compares the events of each source with the previous snapshot and tells the observers,
     * one callback per changed source.
     */
    private void onLwmChanged() {
        HashMap<Integer, SourceEvents> current = readSnapshot();
        HashSet<Integer> sourceIds = new HashSet<Integer>(snapshot.keySet());
        sourceIds.addAll(current.keySet());
        int maxEventId = lastFetchedEventId;
        for (Integer sourceId : sourceIds) {
            SourceEvents before = snapshot.get(sourceId);
            SourceEvents after = current.get(sourceId);
            if (after == null) {
                AhaLog.d("All events deleted for %s.", before.source);
                for (EventObserver observer : observers) {
                    observer.onAllEventsDeleted(before.source);
                }
                continue;
            }
            Map<Integer, Boolean> previous = before == null
                    ? new HashMap<Integer, Boolean>() : before.readById;
            boolean unreadAdded = false;
            boolean otherAddedOrDeleted = !after.readById.keySet().containsAll(previous.keySet());
            boolean readStatusChanged = false;
            for (Map.Entry<Integer, Boolean> entry : after.readById.entrySet()) {
                int eventId = entry.getKey();
                Boolean wasRead = previous.get(eventId);
                maxEventId = Math.max(maxEventId, eventId);
                if (wasRead == null && !entry.getValue() && eventId > lastFetchedEventId) {
                    unreadAdded = true;
                } else if (wasRead == null) {
                    otherAddedOrDeleted = true;
                } else if (!wasRead.equals(entry.getValue())) {
                    readStatusChanged = true;
                }
            }
            for (EventObserver observer : observers) {
                if (unreadAdded) {
                    observer.onUnreadEventsAdded(after.source);
                } else if (otherAddedOrDeleted) {
                    observer.onOldEventsAddedOrDeleted(after.source);
                } else if (readStatusChanged) {
                    observer.onUnreadCountChanged(after.source);
                }
            }
        }
        snapshot = current;
        if (maxEventId != lastFetchedEventId) {
            lastFetchedEventId = maxEventId;
            ahaSettings.setLastFetchedEventId(maxEventId);
        }
    }

    /**
     * A source and the read state of each of its events, by event id.
     */
    private static class SourceEvents {
        final Source source;
        final HashMap<Integer, Boolean> readById = new HashMap<Integer, Boolean>();

        SourceEvents(Source source) {
            this.source = source;
        }
    }
}
