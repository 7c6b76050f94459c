package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Caches the events of another EventProvider: the events of each package, the unread events
 * and single events by lwm id. The cache is dropped whenever the inner provider reports a change
 * and when an event is marked as read; the change is then passed on to this provider's
 * observers.
 */
public class CachingEventProvider implements EventProvider {

    private final EventProvider eventProvider;

    private final List<EventObserver> observers = new CopyOnWriteArrayList<EventObserver>();

    private final HashMap<String, List<Event>> eventsByPackage = new HashMap<String, List<Event>>();

    /**
     * Keyed by lwm id: Event has equals but no hashCode.
     */
    private final HashMap<Integer, Event> eventsById = new HashMap<Integer, Event>();

    private List<Event> unreadEvents;

    private HashSet<String> unreadEventsExcludedPackageNames;

    private final EventObserver changeObserver = new EventObserver() {
        @Override
        public void onUnreadEventsAdded(Source source) {
            clearCache();
            for (EventObserver observer : observers) {
                observer.onUnreadEventsAdded(source);
            }
        }

        @Override
        public void onOldEventsAddedOrDeleted(Source source) {
            clearCache();
            for (EventObserver observer : observers) {
                observer.onOldEventsAddedOrDeleted(source);
            }
        }

        @Override
        public void onUnreadCountChanged(Source source) {
            clearCache();
            for (EventObserver observer : observers) {
                observer.onUnreadCountChanged(source);
            }
        }

        @Override
        public void onAllEventsDeleted(Source source) {
            clearCache();
            for (EventObserver observer : observers) {
                observer.onAllEventsDeleted(source);
            }
        }
    };

    /**
     * Creates a cache in front of a provider and starts observing it.
     * @param eventProvider The provider to ask on a miss.
     * @param ahaSettings The settings; the cache does not need them.
     */
    public CachingEventProvider(EventProvider eventProvider, AhaSettings ahaSettings) {
        this.eventProvider = eventProvider;
        eventProvider.addEventObserver(changeObserver);
    }

    @Override
    public ArrayList<Event> getLatestAddedUnreadEvents(int maxCount, int afterEventId) {
        return eventProvider.getLatestAddedUnreadEvents(maxCount, afterEventId);
    }

    @Override
    public synchronized Event getEventById(int lwmId) {
        Event event = eventsById.get(lwmId);
        if (event == null) {
            event = eventProvider.getEventById(lwmId);
            if (event != null) {
                eventsById.put(lwmId, event);
            }
        }
        return event;
    }

    @Override
    public synchronized List<Event> getEvents(String packageName) {
        List<Event> events = eventsByPackage.get(packageName);
        if (events == null) {
            events = eventProvider.getEvents(packageName);
            eventsByPackage.put(packageName, events);
            putById(events);
        }
        return new ArrayList<Event>(events);
    }

    @Override
    public synchronized List<Event> getUnreadEvents(Collection<String> excludedPackageNames) {
        HashSet<String> excluded = new HashSet<String>(excludedPackageNames);
        if (unreadEvents == null || !excluded.equals(unreadEventsExcludedPackageNames)) {
            unreadEvents = eventProvider.getUnreadEvents(excludedPackageNames);
            unreadEventsExcludedPackageNames = excluded;
            putById(unreadEvents);
        }
        return new ArrayList<Event>(unreadEvents);
    }

    @Override
    public void markEventAsRead(Event event) {
        eventProvider.markEventAsRead(event);
        clearCache();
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
        eventProvider.removeEventObserver(changeObserver);
        eventProvider.close();
        observers.clear();
        clearCache();
    }

    private void putById(List<Event> events) {
        for (Event event : events) {
            eventsById.put(event.getLwmId(), event);
        }
    }

    private synchronized void clearCache() {
        AhaLog.d("Events changed, dropping the event cache.");
        eventsByPackage.clear();
        eventsById.clear();
        unreadEvents = null;
        unreadEventsExcludedPackageNames = null;
    }
}
