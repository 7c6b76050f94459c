/*
 * Stands in for a widget when the widget list is empty. Its name and package come from AeaFactory
 * constants. Its only content is a text image, built on first request and kept until
 * refreshWidgetImage drops it. Every other query answers null, zero or false, and every action or
 * lifecycle call does nothing. The provider argument is ignored.
 */
package com.sonyericsson.j2.content;

import android.content.Intent;

import com.sonyericsson.j2.commands.OpenAppTouchPoint;

/**
 * The widget shown when the widget list is empty. It tells that no widgets are available and
 * uses no API, so touching it does nothing.
 */
public class EmptyAea implements Aea {

    /**
     * Kept so the widget image can be built on first request rather than in the constructor.
     */
    private final AhaImageFactory imageFactory;
    /**
     * Null before the first getWidgetImage call and again after each refreshWidgetImage call.
     */
    private AhaImage widgetImage;

    /**
     * Creates the empty widget. The provider is still being constructed, so it is not used here.
     *
     * @param imageFactory Image factory for the widget image
     * @param provider The provider the widget belongs to
     */
    public EmptyAea(AhaImageFactory imageFactory, AeaProvider provider) {
        this.imageFactory = imageFactory;
    }

    @Override
    public String getName() {
        return AeaFactory.EMPTY_WIDGET_NAME;
    }

    @Override
    public String getPackageName() {
        return AeaFactory.EMPTY_WIDGET_PACKAGE_NAME;
    }

    @Override
    public AhaImage getWidgetImage() {
        // The first call builds the text image from the string resource, and later calls return
        // that same instance. Once the field is cleared, the next call builds it again from the
        // current resource text.
        if (widgetImage == null) {
            widgetImage = imageFactory.createWidgetTextImage(
                    com.sonyericsson.j2.R.string.no_widgets_available);
        }
        return widgetImage;
    }

    /**
     * Drops the image, for instance after a change of language; it is rebuilt on next use.
     */
    @Override
    public void refreshWidgetImage() {
        // Clearing the field is all a refresh needs, because getWidgetImage rebuilds the image
        // whenever it finds null.
        widgetImage = null;
    }

    /**
     * The observer is not stored, and refreshWidgetImage notifies nobody, so no update is ever
     * pushed.
     */
    @Override
    public void setWidgetImageUpdateObserver(WidgetImageUpdateObserver observer) {
    }

    @Override
    public void sendWidgetRefreshImageStartIntent() {
    }

    @Override
    public void handleTouch(int action, int x, int y) {
    }

    /**
     * All three API checks return false, so callers that branch on API usage treat this widget as
     * using none of them.
     */
    @Override
    public boolean usesNotificationApi() {
        return false;
    }

    @Override
    public boolean usesWidgetApi() {
        return false;
    }

    @Override
    public boolean usesControlApi() {
        return false;
    }

    /**
     * Returns the constant 0 rather than an id read from LWM.
     */
    @Override
    public int getLwmId() {
        return 0;
    }

    @Override
    public String getExtensionKey() {
        return null;
    }

    @Override
    public String getConfigurationActivity() {
        return null;
    }

    @Override
    public String getConfigurationText() {
        return null;
    }

    @Override
    public Intent getConfigurationActivityIntent() {
        return null;
    }

    @Override
    public String getIconUri() {
        return null;
    }

    @Override
    public String getAppLevelImageUri() {
        return null;
    }

    @Override
    public AhaImage getAppIconImage() {
        return null;
    }

    @Override
    public AhaImage getNameImage() {
        return null;
    }

    @Override
    public int getWidgetSortOrder() {
        return 0;
    }

    @Override
    public int getAppSortOrder() {
        return 0;
    }

    @Override
    public int getDefaultSortOrder() {
        return 0;
    }

    @Override
    public int getTotalEventCount() {
        return 0;
    }

    @Override
    public int getUnreadEventCount() {
        return 0;
    }

    /**
     * Returns null for every index, which matches the zero total and unread counts.
     */
    @Override
    public Event getEvent(int index) {
        return null;
    }

    @Override
    public int getIndexOfFirstEventToShow() {
        return 0;
    }

    @Override
    public int getIndexOfEvent(Event event) {
        return 0;
    }

    @Override
    public void markEventAsRead(Event event) {
    }

    @Override
    public Source getFirstSource() {
        return null;
    }

    @Override
    public NoEventsAea getNoEvents() {
        return null;
    }

    @Override
    public void copy(Aea other) {
    }

    @Override
    public void removeEventObserver() {
    }

    /**
     * Returns itself, so the object queried as an AEA is the same one driven as a control.
     */
    @Override
    public Aea getAea() {
        return this;
    }

    @Override
    public void touch(OpenAppTouchPoint touchPoint) {
    }

    @Override
    public void swipe(OpenAppTouchPoint touchPoint) {
    }

    /**
     * Adds no control images to the stack, so ControlLevelAeaStack never has anything of this
     * widget's to send.
     */
    @Override
    public void start(ControlLevelAeaStack stack) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }
}
