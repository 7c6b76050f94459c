package com.sonyericsson.j2.content;

import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.TimeZone;

/**
 * Represents an Lwm event.
 */
public class Event {
    private int lwmId;
    private Source source;
    private boolean isRead;
    private String title;
    private String message;
    private long mPublishedTime;
    private String eventImageUri;
    private String profileImageUri;
    private String displayName;
    private String contactsReference;
    private AhaImageFactory imageFactory;
    private AhaTextImage notificationImage;
    private AhaTextImage eventTextImage;

    /**
     * Constructs a new Lwm event.
     * @param lwmId The lwm id of the event.
     * @param source The event source.
     * @param title The event title.
     * @param message The full event message.
     * @param publishedTime The event date.
     * @param readStatus Read status, 1 if the event is read.
     * @param eventImageUri Uri to the event image.
     * @param profileImageUri Uri to the profile image.
     * @param imageFactory The image generator for this event.
     * @param displayName The name of the sender.
     * @param contactsReference The lookup reference to the contact that sent the original message of this event.
     */
    public Event(int lwmId, Source source, String title, String message, long publishedTime,
            int readStatus, String eventImageUri, String profileImageUri,
            AhaImageFactory imageFactory, String displayName, String contactsReference) {
        this.imageFactory = imageFactory;
        this.lwmId = lwmId;
        this.source = source;
        // Only a read status of exactly 1 marks the event read; any other value leaves it unread.
        if (readStatus == 1) {
            setRead(true);
        }
        this.title = title;
        this.message = message;
        mPublishedTime = publishedTime;
        this.eventImageUri = eventImageUri;
        this.profileImageUri = profileImageUri;
        this.displayName = displayName;
        this.contactsReference = contactsReference;
    }

    /**
     * Gets the lwm id of the event.
     * @return The lwm id.
     */
    public int getLwmId() {
        return lwmId;
    }

    /**
     * Gets the event title.
     * @return Event title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets a formatted string representing the published time of the event.
     * @return The formatted published time.
     */
    public String getFormattedPublishedTime() {
        return getFormattedPublishedTime(true);
    }

    /**
     * Gets a formatted string representing the published time of the event.
     * @param softDates
     *            Whether or not to use abbreviated relative date/time span strings.
     * @return The formatted published time.
     */
    public String getFormattedPublishedTime(boolean softDates) {
        long now = System.currentTimeMillis();
        long publishedTime = mPublishedTime;
        // Past and future days are shifted onto today's clock time so the span string counts whole
        // days. For example, dayOffset = -2 gives now - 172800000 ms, which reads as two days ago
        // whatever hour the event had. Julian days here are counted in the local time zone.
        if (!DateUtils.isToday(publishedTime)) {
            // Move the publishing time relative to now by the number of
            // whole days between the event and today, keeping the current
            // time of day.
            TimeZone zone = TimeZone.getDefault();
            int dayOffset = Time.getJulianDay(publishedTime, zone.getOffset(publishedTime) / 1000)
                    - Time.getJulianDay(now, zone.getOffset(now) / 1000);
            publishedTime = now + dayOffset * DateUtils.DAY_IN_MILLIS;
        }
        // Past times and times an hour or more ahead are left unchanged. For example, an event 30
        // seconds ahead is treated as 90 seconds ahead.
        if (publishedTime > now && publishedTime - now < DateUtils.HOUR_IN_MILLIS) {
            // For future times within an hour, imply there is an additional
            // minute left; e.g. use "In 1 minute" instead of "In 0 minutes"
            // for events that happen in less than a minute.
            publishedTime += DateUtils.MINUTE_IN_MILLIS;
        }

        String publishedTimeString;
        // Both branches round to whole minutes; softDates only chooses the abbreviated wording.
        if (softDates) {
            publishedTimeString =
                    DateUtils.getRelativeTimeSpanString(publishedTime, now, DateUtils.MINUTE_IN_MILLIS,
                            DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } else {
            publishedTimeString =
                    DateUtils.getRelativeTimeSpanString(publishedTime, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }

        return publishedTimeString;
    }

    /**
     * Gets the date of the event.
     * @return The date.
     */
    public long getPublishedTime() {
        return mPublishedTime;
    }

    /**
     * Gets the complete message of the event.
     * @return The message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the read state of the event.
     * @param isRead True if event is read.
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * Gets the read status of the event.
     * @return True if event is read.
     */
    public boolean isRead() {
        return isRead;
    }

    /**
     * Gets the event image.
     * @return The event image.
     */
    public AhaImage getEventImage() {
        // Unlike the text images, the event image is not cached; each call asks the factory again.
        return imageFactory.createEventImage(eventImageUri);
    }

    /**
     * Gets the profile image.
     * @return The profile image.
     */
    public AhaImage getProfileImage() {
        return imageFactory.createProfileImage(this);
    }

    /**
     * Get the profile image uri.
     * @return Profile image uri.
     */
    public String getProfileImageUri() {
        return profileImageUri;
    }

    /**
     * Gets the display name of the sender of the original message of this event.
     *
     * @return The display name of the sender of the original message of this event.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * The lookup reference to the contact that sent the original message of this event.
     *
     * @return The lookup reference to the contact that sent the original message of this event.
     */
    public String getContactsReference() {
        return contactsReference;
    }

    /**
     * Built on first use and then reused for the life of this event, so the factory is asked at
     * most once while the field stays set.
     */
    private AhaTextImage getEventTextImage() {
        if (eventTextImage == null) {
            eventTextImage = imageFactory.createEventTextImage(this);
        }
        return eventTextImage;
    }

    /**
     * Cached the same way as the event text image, but kept separately because the factory builds
     * it with its own method.
     */
    private AhaTextImage getNotificationImage() {
        if (notificationImage == null) {
            notificationImage = imageFactory.createNotificationTextImage(this);
        }
        return notificationImage;
    }

    /**
     * Gets the text blocks count.
     * @return The block count.
     */
    public int getTextBlockCount() {
        return getEventTextImage().getBlockCount();
    }

    /**
     * Gets the text height of the event text image.
     * @return The text height.
     */
    public int getTextHeight() {
        return getEventTextImage().getTextHeight();
    }

    /**
     * Gets a text block by index.
     * @param textBlockIndex The text block index.
     * @return The text.
     */
    public byte[] getTextBlock(int textBlockIndex) {
        return getEventTextImage().getBlock(textBlockIndex);
    }

    /**
     * Gets the text mode notification.
     * @return The notification text image.
     */
    public byte[] getTextNotification() {
        return getNotificationImage().getMemSavingBlock();
    }

    /**
     * Gets the event source.
     * @return The source.
     */
    public Source getSource() {
        return source;
    }

    /**
     * Returns true if this event should be regarded as empty, ie,
     * it contains no date, sender, sender image, text, or subject
     * @return true if this event contains no date, sender, sender image, text, or subject
     */
    public boolean isEmpty() {
        // A published time of 0 counts as no date. The id, source and image URIs are not checked,
        // so an event that has only those is still empty.
        return mPublishedTime == 0 && displayName == null && profileImageUri == null
                && message == null && title == null;
    }

    /**
     * Compares this object to the given object. If the argument
     * object's published time is greater than this object's published time,
     * then the comparison value is greater than zero. If the argument
     * object's published time is less than this object's published time,
     * then the comparison value is less than zero. If the argument
     * object's published time is equal to this object's published time,
     * then the comparison value is zero.
     * @param object Other Event object.
     * @return The comparison value.
     */
    public int compare(Event object) {
        // The arguments are swapped to give newest-first order. For example, this at 100 and the
        // other at 200 gives a positive value, so this event sorts after the newer one.
        return Long.valueOf(object.mPublishedTime).compareTo(mPublishedTime);
    }

    /**
     * Gets the text height of a text block.
     * @param blockIndex Index for the text block.
     * @return Text height for the given text block.
     */
    public int getTextBlockTextHeight(int blockIndex) {
        return getEventTextImage().getBlockTextHeight(blockIndex);
    }

    /**
     * Get the event image URI.
     * @return Event image URI.
     */
    public String getEventImageUri() {
        return eventImageUri;
    }

    /**
     * Identity is the lwm id alone, so events with the same id compare equal even when their
     * source, text or read state differ.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o == null) {
            return equal;
        }
        try {
            // A non-Event argument throws here and is reported as not equal rather than
            // propagating. Subclass instances are compared by id as well.
            Event event = (Event)o;
            equal = lwmId == event.lwmId;
        } catch (ClassCastException e) {
            // Objects of other types are never equal to an event.
        }

        return equal;
    }
}
