package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.SortSettings;

/**
 * Contains metadata about an AEA
 */
public class LwmAea extends BaseAea {

    /**
     * Creates a new LwmAea
     * @param id The ID of this AEA
     * @param config The API usage config for this AEA
     * @param name The name of this AEA
     * @param packageName The package name of this AEA
     * @param imageUri The Uri to this aea icon
     * @param bwImageUri Uri to the black & white icon
     * @param extensionKey The extension key associated with this AEA
     * @param appLevelConfigActivity The application level configuration activity
     * @param actionLabel Action label for configuration
     * @param imageFactory Image factory for the AEA
     * @param aiSender Intent sender used by the AEA
     * @param xpEventProvider Provider of event info for an AEA
     * @param xpSourceProvider Provider of source info for an AEA
     * @param iconUri The icon Uri
     * @param widgetSortSettings Default sort strategy for widget.
     * @param appSortSettings Default sort strategy for applications.
     */
    public LwmAea(final int id, final ApiUsageConfig config, final String name,
            final String packageName, final String imageUri, final String bwImageUri,
            final String extensionKey, final String appLevelConfigActivity,
            final String actionLabel, final AhaImageFactory imageFactory,
            final AhaIntentSender aiSender, EventProvider xpEventProvider,
            SourceProvider xpSourceProvider, final String iconUri,
            final SortSettings widgetSortSettings, final SortSettings appSortSettings) {
        super(id, config, name, packageName, imageUri, bwImageUri, extensionKey,
                appLevelConfigActivity, actionLabel, imageFactory, aiSender, xpEventProvider,
                xpSourceProvider, iconUri, widgetSortSettings, appSortSettings);
    }

    /**
     * Returns null unless the aea uses the notification api without the widget api, so callers
     * must handle having no observer.
     */
    @Override
    protected EventObserver createEventObserver() {
        EventObserver eventObserver = null;
        // Every callback below does the same thing, so any change to the events of a matching
        // source leads to a full widget image rebuild.
        if (usesNotificationApi() && !usesWidgetApi()) {
            // An aea that only uses the notification api gets a new widget
            // image whenever its events change
            eventObserver = new EventObserver() {

                @Override
                public void onUnreadEventsAdded(Source source) {
                    generateNewWidgetImage(source);
                }

                @Override
                public void onOldEventsAddedOrDeleted(Source source) {
                    generateNewWidgetImage(source);
                }

                @Override
                public void onUnreadCountChanged(Source source) {
                    generateNewWidgetImage(source);
                }

                @Override
                public void onAllEventsDeleted(Source source) {
                    generateNewWidgetImage(source);
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public String toString() {
                    // Gives the observer the owning aea's name as its text form, the same value as
                    // this aea's own toString.
                    return LwmAea.this.getName();
                }

            };
        }

        return eventObserver;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return getName();
    }

    private void generateNewWidgetImage(Source source) {
        // Sources from other packages are ignored. A source with a null package name would throw
        // here.
        if (source.getPackageName().equals(packageName)) {
            // Events of this aea changed, so the widget image is regenerated
            widgetImage = imageFactory.createWidgetImage(this);
            AhaLog.d("New widget image was generated for %s.", name);
            notifyWidgetImageUpdated();
        }
    }

}
