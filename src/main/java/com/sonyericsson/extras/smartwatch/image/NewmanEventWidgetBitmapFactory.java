package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.Event;
import com.sonyericsson.j2.content.EventWidgetBitmapFactory;

/**
 * Handles the creation of event widget {@link Bitmap}s.
 */
public class NewmanEventWidgetBitmapFactory implements EventWidgetBitmapFactory {
    private final Context context;
    /**
     * Width and height are shared by every widget bitmap this factory creates.
     */
    private int width;

    private int height;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param width   The width of the widget bitmaps [pixels].
     * @param height  The height of the widget bitmaps [pixels].
     */
    public NewmanEventWidgetBitmapFactory(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bitmap createEventWidgetImage(Aea aea) {
        // Falls back to the empty widget when there are no events or the event at the chosen index
        // is null.
        if (aea.getTotalEventCount() > 0) {
            Event event = aea.getEvent(aea.getIndexOfFirstEventToShow());
            if (event != null) {
                NewmanEventWidgetBitmap eventWidget = new NewmanEventWidgetBitmap(context,
                        width, height, event, aea.getUnreadEventCount());
                return eventWidget.getBitmap();
            }
        }
        NewmanEmptyEventWidgetBitmap emptyWidgetBitmap =
                new NewmanEmptyEventWidgetBitmap(context, width, height, aea);
        return emptyWidgetBitmap.getBitmap();
    }

    /**
     * Creates event widget image representing either an empty new event or actual new events
     * depending on the parameters.
     *
     * @param firstNewEvent {@link Event} state of the first unread event. If null representation of
     *                      no new unread events.
     * @return The {@link Bitmap} that contains the total events widget image.
     */
    public Bitmap createNewEventsWidgetImage(Event firstNewEvent, int unreadEventsCount) {
        // A null event selects the empty all-events widget, and unreadEventsCount is then ignored.
        if (firstNewEvent == null) {
            NewmanEmptyNewEventsWidgetBitmap emptyWidgetBitmap =
                    new NewmanEmptyNewEventsWidgetBitmap(context, width, height);
            return emptyWidgetBitmap.getBitmap();
        } else {
            NewmanNewEventsWidgetBitmap newEventsWidget = new NewmanNewEventsWidgetBitmap(context, width, height, firstNewEvent, unreadEventsCount);
            return newEventsWidget.getBitmap();
        }
    }
}
