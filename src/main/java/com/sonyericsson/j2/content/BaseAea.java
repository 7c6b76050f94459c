package com.sonyericsson.j2.content;

import android.content.Intent;
import android.graphics.Bitmap;

import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.SortSettings;
import com.sonyericsson.j2.commands.OpenAppTouchPoint;

import java.util.List;

/**
 * Base of the AEA:s: holds the metadata, builds the images, reads the events of the package from
 * the event provider and sends the intents to the extension. An AEA that uses the control API is
 * its own control: the control calls are sent to the extension as intents.
 */
public abstract class BaseAea implements Aea {

    private int lwmId;
    private ApiUsageConfig config;
    protected String name;
    protected String packageName;
    private String appLevelImageUri;
    private String appLevelBwImageUri;
    private String extensionKey;
    private String configurationActivity;
    private String configurationText;
    private String iconUri;
    protected final AhaImageFactory imageFactory;
    private final AhaIntentSender aiSender;
    protected final EventProvider eventProvider;
    private final SourceProvider sourceProvider;
    private final SortSettings widgetSortSettings;
    private final SortSettings appSortSettings;
    private final EventObserver eventObserver;

    /**
     * Built lazily by getWidgetImage; replaced when the events change or the extension pushes a
     * new image.
     */
    protected AhaImage widgetImage;

    private WidgetImageUpdateObserver widgetImageUpdateObserver;
    private NoEventsAea noEvents;

    /**
     * Creates a new AEA and registers the observer from createEventObserver, if any, with the
     * event provider.
     *
     * @param id The ID of this AEA in LWM
     * @param config The API usage config for this AEA
     * @param name The name of this AEA
     * @param packageName The package name of this AEA
     * @param imageUri The Uri to the application level image
     * @param bwImageUri Uri to the black & white application level image
     * @param extensionKey The extension key associated with this AEA
     * @param appLevelConfigActivity The configuration activity
     * @param actionLabel Text of the configuration entry
     * @param imageFactory Image factory for the AEA
     * @param aiSender Intent sender used by the AEA
     * @param xpEventProvider Provider of event info for an AEA
     * @param xpSourceProvider Provider of source info for an AEA
     * @param iconUri The icon Uri
     * @param widgetSortSettings Sort orders of the widget list.
     * @param appSortSettings Sort orders of the application list.
     */
    public BaseAea(final int id, final ApiUsageConfig config, final String name,
            final String packageName, final String imageUri, final String bwImageUri,
            final String extensionKey, final String appLevelConfigActivity,
            final String actionLabel, final AhaImageFactory imageFactory,
            final AhaIntentSender aiSender, EventProvider xpEventProvider,
            SourceProvider xpSourceProvider, final String iconUri,
            final SortSettings widgetSortSettings, final SortSettings appSortSettings) {
        // The config is set first: createEventObserver overrides read it.
        this.config = config;
        this.lwmId = id;
        this.name = name;
        this.packageName = packageName;
        this.appLevelImageUri = imageUri;
        this.appLevelBwImageUri = bwImageUri;
        this.extensionKey = extensionKey;
        this.configurationActivity = appLevelConfigActivity;
        this.configurationText = actionLabel;
        this.imageFactory = imageFactory;
        this.aiSender = aiSender;
        this.eventProvider = xpEventProvider;
        this.sourceProvider = xpSourceProvider;
        this.iconUri = iconUri;
        this.widgetSortSettings = widgetSortSettings;
        this.appSortSettings = appSortSettings;
        // Runs before the fields of a subclass are set.
        this.eventObserver = createEventObserver();
        if (eventObserver != null) {
            eventProvider.addEventObserver(eventObserver);
        }
    }

    /**
     * Creates the observer of the events that this AEA registers with the event provider. Called
     * from the constructor, so it must not use fields of the subclass.
     *
     * @return The observer, or null for none.
     */
    protected abstract EventObserver createEventObserver();

    @Override
    public void removeEventObserver() {
        if (eventObserver != null) {
            eventProvider.removeEventObserver(eventObserver);
        }
    }

    /**
     * Takes over the metadata of another AEA of this class; this object keeps its observers.
     */
    @Override
    public void copy(Aea other) {
        BaseAea o = (BaseAea) other;
        lwmId = o.lwmId;
        config = o.config;
        name = o.name;
        packageName = o.packageName;
        appLevelImageUri = o.appLevelImageUri;
        appLevelBwImageUri = o.appLevelBwImageUri;
        extensionKey = o.extensionKey;
        configurationActivity = o.configurationActivity;
        configurationText = o.configurationText;
        iconUri = o.iconUri;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getLwmId() {
        return lwmId;
    }

    @Override
    public String getExtensionKey() {
        return extensionKey;
    }

    @Override
    public String getConfigurationActivity() {
        return configurationActivity;
    }

    @Override
    public String getConfigurationText() {
        return configurationText;
    }

    @Override
    public Intent getConfigurationActivityIntent() {
        return new Intent().setClassName(packageName, configurationActivity);
    }

    @Override
    public String getIconUri() {
        return iconUri;
    }

    @Override
    public String getAppLevelImageUri() {
        return appLevelImageUri;
    }

    @Override
    public AhaImage getAppIconImage() {
        return imageFactory.createAppLevelImage(appLevelImageUri);
    }

    @Override
    public AhaImage getNameImage() {
        return imageFactory.createAppListNameTextImage(name);
    }

    @Override
    public boolean usesNotificationApi() {
        return config.usesNotificationApi();
    }

    @Override
    public boolean usesWidgetApi() {
        return config.usesWidgetApi();
    }

    @Override
    public boolean usesControlApi() {
        return config.usesControlApi();
    }

    @Override
    public int getWidgetSortOrder() {
        return widgetSortSettings.getOrder(packageName, getDefaultSortOrder());
    }

    @Override
    public int getAppSortOrder() {
        return appSortSettings.getOrder(packageName, getDefaultSortOrder());
    }

    /**
     * Puts an AEA without a stored order last.
     */
    @Override
    public int getDefaultSortOrder() {
        return Integer.MAX_VALUE;
    }

    /**
     * A widget API AEA shows the last image its extension pushed, a placeholder until then; any
     * other AEA shows its events.
     */
    @Override
    public AhaImage getWidgetImage() {
        if (widgetImage == null) {
            widgetImage = usesWidgetApi() ? imageFactory.createWidgetImage((Bitmap) null)
                    : imageFactory.createWidgetImage(this);
        }
        return widgetImage;
    }

    /**
     * Sets the widget image pushed by the extension and tells the observer.
     *
     * @param bitmap The image.
     */
    public void setWidgetImage(Bitmap bitmap) {
        widgetImage = imageFactory.createWidgetImage(bitmap);
        AhaLog.d("Widget image received for %s.", name);
        notifyWidgetImageUpdated();
    }

    /**
     * The image of a widget API AEA is kept, as it only changes when the extension pushes one.
     */
    @Override
    public void refreshWidgetImage() {
        if (!usesWidgetApi()) {
            widgetImage = imageFactory.createWidgetImage(this);
        }
        notifyWidgetImageUpdated();
    }

    @Override
    public void setWidgetImageUpdateObserver(WidgetImageUpdateObserver observer) {
        widgetImageUpdateObserver = observer;
    }

    /**
     * Tells the observer, if any, that the widget image changed.
     */
    protected void notifyWidgetImageUpdated() {
        WidgetImageUpdateObserver observer = widgetImageUpdateObserver;
        if (observer != null) {
            observer.onWidgetImageUpdated(this);
        }
    }

    @Override
    public void sendWidgetRefreshImageStartIntent() {
        aiSender.sendWidgetStartRefreshImage(packageName, extensionKey);
    }

    @Override
    public void handleTouch(int action, int x, int y) {
        aiSender.sendWidgetTouch(packageName, extensionKey, action, x, y);
    }

    /**
     * Gets the events of this AEA, newest first.
     *
     * @return The events.
     */
    protected List<Event> getEvents() {
        return eventProvider.getEvents(packageName);
    }

    @Override
    public int getTotalEventCount() {
        return getEvents().size();
    }

    @Override
    public int getUnreadEventCount() {
        int count = 0;
        for (Event event : getEvents()) {
            if (!event.isRead()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Event getEvent(int index) {
        return getEvents().get(index);
    }

    /**
     * The newest unread event, or the newest event if all are read.
     */
    @Override
    public int getIndexOfFirstEventToShow() {
        List<Event> events = getEvents();
        for (int i = 0; i < events.size(); i++) {
            if (!events.get(i).isRead()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getIndexOfEvent(Event event) {
        // The index is sent to the accessory unchecked, so a missing event maps to the first.
        return Math.max(getEvents().indexOf(event), 0);
    }

    @Override
    public void markEventAsRead(Event event) {
        eventProvider.markEventAsRead(event);
    }

    @Override
    public Source getFirstSource() {
        return sourceProvider.getFirstSource(packageName);
    }

    @Override
    public synchronized NoEventsAea getNoEvents() {
        if (noEvents == null) {
            noEvents = new NoEventsAea(this, imageFactory);
        }
        return noEvents;
    }

    @Override
    public Aea getAea() {
        return this;
    }

    @Override
    public void start(ControlLevelAeaStack stack) {
        if (usesControlApi()) {
            AhaLog.d("Starting control of %s.", name);
            aiSender.sendControlStart(packageName, extensionKey);
        }
    }

    @Override
    public void pause() {
        if (usesControlApi()) {
            aiSender.sendControlPause(packageName, extensionKey);
        }
    }

    @Override
    public void resume() {
        if (usesControlApi()) {
            aiSender.sendControlResume(packageName, extensionKey);
        }
    }

    @Override
    public void stop() {
        if (usesControlApi()) {
            AhaLog.d("Stopping control of %s.", name);
            aiSender.sendControlStop(packageName, extensionKey);
        }
    }

    @Override
    public void touch(OpenAppTouchPoint touchPoint) {
        if (usesControlApi()) {
            aiSender.sendControlTouch(packageName, extensionKey, touchPoint.getAction(),
                    touchPoint.getX(), touchPoint.getY());
        }
    }

    @Override
    public void swipe(OpenAppTouchPoint touchPoint) {
        if (usesControlApi()) {
            aiSender.sendControlSwipe(packageName, extensionKey, touchPoint.getDirection());
        }
    }
}
