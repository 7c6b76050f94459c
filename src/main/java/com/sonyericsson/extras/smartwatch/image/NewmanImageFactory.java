/*
 * Turns URIs, bitmaps, events and sources into the AhaImage and ControlImage objects of the
 * AhaImageFactory interface, each sized to a fixed box inside a 128 by 128 area. The constructor
 * builds one helper per image kind (standby, event widget, text line, text widget, no-events) plus
 * an EventImageResizer. Each create method either delegates to one of these helpers or decodes
 * with PngDecoder and scales with ImageScaler. It then wraps the bitmap in an image class such as
 * EightBitIndexedImage, TenBitIndexedImage, WidgetImage or NewmanImage. Three results are built
 * lazily and kept in fields: the widget placeholder, the blank app-level image and the no-events
 * control image; clearCachedResources resets only the last of these.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AhaImage;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.AhaTextImage;
import com.sonyericsson.j2.content.ContactReader;
import com.sonyericsson.j2.content.ControlImage;
import com.sonyericsson.j2.content.Event;
import com.sonyericsson.j2.content.ImageScaler;
import com.sonyericsson.j2.content.PngDecoder;
import com.sonyericsson.j2.content.Source;

/**
 * Factory for creating ImageObjects from image data from Event objects.
 */
public class NewmanImageFactory implements AhaImageFactory {


    /**
     * Event images are resized to 116 x 87.
     */
    private final int EVENT_IMAGE_LONG_SIDE = 116;
    /**
     * Passed with the long side to EventImageResizer in the constructor, so every event image goes
     * through the same 116 and 87 bounds.
     */
    private final int EVENT_IMAGE_SHORT_SIDE = 87;

    private final NewmanTextLineImageFactory textLineImageFactory;
    private final NewmanTextWidgetImageFactory textWidgetImageFactory;
    private final NewmanNoEventsImageFactory mNoEventsImageFactory;
    /**
     * Built on the first createNoEventsImage call and reused afterwards; clearCachedResources sets
     * it back to null so the next call renders it again.
     */
    private ControlImage mNoEventsImage;

    /**
     * App-level icons are scaled to fit 34 by 34, and addBorder then grows each side by 2, so a 34
     * by 34 icon is sent as 36 by 36.
     */
    private static final int APP_LEVEL_IMAGE_WIDTH = 34;
    private static final int APP_LEVEL_IMAGE_HEIGHT = 34;

    private final NewmanEventWidgetBitmapFactory eventWidgetFactory;
    private final EventImageResizer eventImageResizer;

    private final NewmanStandbyImageFactory standbyImageFactory;

    private final Context context;

    /** Width of the background. */
    private final int NEWMAN_BACKGROUND_WIDTH = 128;
    /** Height of the background. */
    private final int NEWMAN_BACKGROUND_HEIGHT = 128;

    /**
     * Package-visible bounds shared by createEventIcon and createNotificationStatusbarIcon.
     */
    static final int NOTIFICATION_ICON_WIDTH = 18;
    static final int NOTIFICATION_ICON_HEIGHT = 18;

    /**
     * Both placeholders are created on first use and then kept for the life of the factory.
     */
    private Bitmap dummyWidgetImage;
    private Bitmap dummyAppLevelImage;


    /**
     * Constructor
     * @param context This application context.
     */
    public NewmanImageFactory(Context context) {

        this.context = context;

        standbyImageFactory = new NewmanStandbyImageFactory(this.context);
        // The event widget box is 128 wide and 110 high (128 - 18), the same box that
        // createWidgetImage scales into and getDummyWidgetImage fills.
        eventWidgetFactory = new NewmanEventWidgetBitmapFactory(this.context, NEWMAN_BACKGROUND_WIDTH,
                NEWMAN_BACKGROUND_HEIGHT - 18);
        textLineImageFactory = new NewmanTextLineImageFactory(this.context);
        textWidgetImageFactory = new NewmanTextWidgetImageFactory(this.context);

        mNoEventsImageFactory = new NewmanNoEventsImageFactory(this.context);

        this.eventImageResizer = new EventImageResizer(EVENT_IMAGE_LONG_SIDE, EVENT_IMAGE_SHORT_SIDE);
    }

    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createAppLevelImage(java.lang.String)
     */
    @Override
    public AhaImage createAppLevelImage(String uri) {

        // A null URI goes straight to the blank placeholder, without decoding. If decoding or
        // scaling yields null, the placeholder is used as well, so addBorder is always handed a
        // bitmap.
        AhaLog.d("Creating AppLevelImage URI: %s.", uri);


        Bitmap descaled=null;
        if (uri==null)
        {
            descaled = getDummyAppLevelImage();
        }
        else
        {
            Bitmap bitmap = PngDecoder.decodeUriString(this.context, uri);
            descaled = ImageScaler.scaleIfNecessary(bitmap, this.APP_LEVEL_IMAGE_WIDTH,
                    this.APP_LEVEL_IMAGE_HEIGHT);

            if (descaled == null)
                descaled = getDummyAppLevelImage();
        }
        return new EightBitIndexedImage(addBorder(descaled));

    }

    // add a one pixel black border to each side
    private Bitmap addBorder(Bitmap contentBmp)
    {
        // The new bitmap is 2 pixels wider and taller than the content and starts as all-zero
        // RGB_565, which is black. Drawing the content at (1, 1) leaves a 1-pixel black frame, and
        // transparent content pixels also show black because RGB_565 has no alpha.
        Bitmap bmpBackground = Bitmap.createBitmap(contentBmp.getWidth()+2,
                contentBmp.getHeight() + 2,
                Bitmap.Config.RGB_565);

        Canvas bgCanvas = new Canvas(bmpBackground);
        // Giving the canvas the content's density keeps drawBitmap from rescaling the content for
        // a density difference, so it fills exactly the inner area.
        bgCanvas.setDensity(contentBmp.getDensity());

        bgCanvas.drawBitmap(contentBmp, 1, 1, null);
        return bmpBackground;

    }
    /**
     * Create a dummy image to use in case onscreen image could not be decoded
     * properly.
     *
     * @return Bitmap
     */
    private Bitmap getDummyWidgetImage() {
        // Built once: a transparent 128 by 110 ARGB bitmap with the placeholder drawable drawn at
        // (14, 5).
        if (null == dummyWidgetImage) {
            dummyWidgetImage = Bitmap.createBitmap(NEWMAN_BACKGROUND_WIDTH, NEWMAN_BACKGROUND_HEIGHT - 18,
                    Bitmap.Config.ARGB_8888);
            dummyWidgetImage.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            Canvas canvas = new Canvas(dummyWidgetImage);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            bitmapOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
            // With equal in and target densities and inScaled off, the drawable is decoded at its
            // stored pixel size rather than scaled for the device density, so the (14, 5) position
            // stays in exact pixels.
            bitmapOptions.inScaled = false;
            canvas.drawBitmap(BitmapFactory.decodeResource(this.context.getResources(),
                    R.drawable.widget_placeholder, bitmapOptions), 14, 5, null);
        }
        return dummyWidgetImage;
    }
    private Bitmap getDummyAppLevelImage() {
        // Nothing is drawn on this 34 by 34 ARGB bitmap, so it stays fully transparent; after
        // addBorder it is sent as a black 36 by 36 square.
        if (dummyAppLevelImage==null) {
            dummyAppLevelImage = Bitmap.createBitmap(APP_LEVEL_IMAGE_WIDTH, APP_LEVEL_IMAGE_HEIGHT,
                    Bitmap.Config.ARGB_8888);
        }
        return dummyAppLevelImage;
    }

    private Bitmap getDummyWidgetIfNull(Bitmap onScreenImage) {
        return onScreenImage != null ? onScreenImage : getDummyWidgetImage();
    }

    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createWidgetImage(java.lang.String)
     */
    @Override
    public AhaImage createWidgetImage(String uri) {
        // The decoded bitmap may be null; the Bitmap overload then substitutes the placeholder.
        Bitmap widgetImage = PngDecoder.decodeUriString(this.context, uri);
        return createWidgetImage(widgetImage);
    }

    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createWidgetImage(android.graphics.Bitmap)
     */
    @Override
    public AhaImage createWidgetImage(Bitmap image) {
        // A null bitmap is swapped for the placeholder before scaling, so the widget image is
        // never built from null.
        Bitmap scaledImage = ImageScaler.scaleIfNecessary(getDummyWidgetIfNull(image),
                this.NEWMAN_BACKGROUND_WIDTH,
                this.NEWMAN_BACKGROUND_HEIGHT-18);
        return new WidgetImage(scaledImage);
    }

    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createWidgetImage(com.sonyericsson.j2.content.Aea)
     */
    @Override
    public AhaImage createWidgetImage(Aea aea) {
        return new WidgetImage(eventWidgetFactory.createEventWidgetImage(aea));
    }

    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createProfileImage(com.sonyericsson.j2.content.Event)
     */
    @Override
    public AhaImage createProfileImage(Event event) {
        // Only android.resource and file URIs are decoded. A URI with any other scheme returns
        // null at once, without falling back to the contact photo. With no URI at all, the contact
        // photo is read, but only when the event has a contacts reference.
        String profileImageUri = event.getProfileImageUri();
        Bitmap profileBitmap = null;

        NewmanImage image = null;

        if (profileImageUri != null) {
            if (profileImageUri.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    || profileImageUri.startsWith(ContentResolver.SCHEME_FILE)) {
                profileBitmap = PngDecoder.decodeUriString(this.context, profileImageUri);
            }
            else {
                // Other schemes, including http, are not handled here.
                return image;
            }
        }
        else {
            if (event.getContactsReference()!=null) {

            profileBitmap = ContactReader.readContactPhoto(
                    this.context.getContentResolver(), event.getContactsReference());
            }
        }

        // Null result means no profile image could be obtained; callers get null rather than a
        // placeholder.
        if (profileBitmap == null) {
            return image;
        }

        // Scale to widget size for final canvas. After scaling, extract the top half
        profileBitmap = ImageScaler.scaleIfNecessary(profileBitmap,
                NEWMAN_BACKGROUND_WIDTH, NEWMAN_BACKGROUND_HEIGHT - 18);
        // Keeps the top half of the widget-sized image, at 128 by 55 ((128 - 18) / 2 = 55).
        // Bitmap.createBitmap requires the scaled bitmap to cover that region.
        Bitmap profileImage = Bitmap.createBitmap(profileBitmap,
                0, 0,
                NEWMAN_BACKGROUND_WIDTH,
                (NEWMAN_BACKGROUND_HEIGHT - 18)/2);
        profileBitmap.recycle();

        // Put overlay over the profile image
        Canvas canvas = new Canvas(profileImage);
        // The overlay is decoded at its stored pixel size, as for the widget placeholder, and
        // drawn at the origin over the cropped photo.
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        bitmapOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        bitmapOptions.inScaled = false;
        Bitmap textBackgroundBitmap = BitmapFactory.decodeResource(
                this.context.getResources(),
                R.drawable.userpic_overlay_half, bitmapOptions);
        canvas.drawBitmap(textBackgroundBitmap,0.0f,0.0f,new Paint());
        image =  new NewmanImage(profileImage,false);
        return image;
    }

    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createEventImage(java.lang.String)
     */
    @Override
    public AhaImage createEventImage(String uri) {


        // Unlike the app-level and widget paths, a failed decode here returns null instead of a
        // placeholder.
        Bitmap decoded = PngDecoder.decodeUriString(this.context, uri);


        if (decoded == null) {
            return null;
        }

        // EventImageResizer is the one place that applies the 116 and 87 bounds from the
        // constructor.
        Bitmap image = eventImageResizer.resize(decoded);
        return new TenBitIndexedImage(image);
    }

    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createEventIcon(java.lang.String)
     */
    @Override
    public AhaImage createEventIcon(String iconUri) {

        // The event icon is scaled to fit the 18 by 18 notification icon box and wrapped with the
        // flag set to true, as is the status bar icon.
        Bitmap bitmap = PngDecoder.decodeUriString(this.context, iconUri);
        Bitmap scaledImage = ImageScaler.scaleIfNecessary(bitmap, NOTIFICATION_ICON_WIDTH,
                NOTIFICATION_ICON_HEIGHT);
        return new NewmanImage(scaledImage, true);
    }

    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createEventTextImage
     * (com.sonyericsson.j2.content.Event)
     */
    @Override
    public AhaTextImage createEventTextImage(Event event) {
        return new NewmanAhaTextImage(event, this.context);
    }

    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createNotificationTextImage
     * (com.sonyericsson.j2.content.Event)
     */
    @Override
    public AhaTextImage createNotificationTextImage(Event event) {

        return new NewmanAhaNotificationImage(event, this.context);
    }

    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createControlImage(android.graphics.Bitmap, int, int)
     */
    @Override
    public ControlImage createControlImage(Bitmap bitmap, int offsetX, int offsetY) {

        // Integer.MIN_VALUE in an offset means no offset was given. When both offsets are
        // MIN_VALUE, the image is scaled to the full 128 by 128; when only one is, that offset
        // becomes 0. The result is null when the placed image would run past 128 on either axis or
        // an offset is negative. Example: a 100 by 40 bitmap at (40, 0) gives 40 + 100 = 140 >
        // 128, so null; at (20, 0) it fits.
        ControlImage controlImage = null;

        // Sizes are first capped at 128 per side, so an oversized bitmap is scaled down rather
        // than rejected when its offset is 0.
        int imageWidth = Math.min(bitmap.getWidth(), NEWMAN_BACKGROUND_WIDTH);
        int imageHeight = Math.min(bitmap.getHeight(), NEWMAN_BACKGROUND_HEIGHT);
        // This check must run before the offsets are zeroed below, because afterwards the
        // MIN_VALUE marker is gone.
        if (Integer.MIN_VALUE == offsetX && Integer.MIN_VALUE == offsetY) {
            imageWidth = NEWMAN_BACKGROUND_WIDTH;
            imageHeight = NEWMAN_BACKGROUND_HEIGHT;
        }
        if (Integer.MIN_VALUE == offsetX) {
            offsetX = 0;
        }
        if (Integer.MIN_VALUE == offsetY) {
            offsetY = 0;
        }
        if (offsetX + imageWidth <= NEWMAN_BACKGROUND_WIDTH
                && offsetY + imageHeight <= NEWMAN_BACKGROUND_HEIGHT && offsetX >= 0
                && offsetY >= 0) {
            Bitmap scaledBitmap = ImageScaler.scaleIfNecessary(bitmap, imageWidth, imageHeight);
            controlImage = new ControlImage(new NewmanImage(scaledBitmap,false), offsetX, offsetY);
        }
        return controlImage;
    }


    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createNotificationStandbyImage(com.sonyericsson.j2.content.Source)
     */
    @Override
    public AhaImage createNotificationStandbyImage(Source source) {

        // The standby bitmap is drawn by NewmanStandbyImageFactory; this method only encodes it.
        Bitmap standbyBitmap = this.standbyImageFactory.createStandbyBitmap(source);
        return new EightBitIndexedImage(standbyBitmap);
    }

    /**
     * @see com.sonyericsson.j2.content.AhaImageFactory#createNotificationStatusbarIcon
     * (com.sonyericsson.j2.content.Source)
     */
    @Override
    public AhaImage createNotificationStatusbarIcon(Source source) {

        // Uses the source's second icon, while the standby image uses the first; both are bounded
        // to 18 by 18.
        Bitmap bitmap = PngDecoder.decodeUriString(this.context, source.getIcon2());
        Bitmap scaledImage = ImageScaler.scaleIfNecessary(bitmap, NOTIFICATION_ICON_WIDTH,
                NOTIFICATION_ICON_HEIGHT);
        return new NewmanImage(scaledImage,true);
    }

    @Override
    public AhaImage createAppListNameTextImage(String name) {

        // App list names are 56 by 16; the short overload centres the text at x 28 and uses the
        // text size as the vertical position.
        return this.textLineImageFactory.createTextLineImage(
                name,
                56,
                16,
                this.context.getResources().getDimensionPixelSize(
                        R.dimen.app_level_text_size));
    }

    @Override
    public AhaImage createEventActionButtonTextImage(String text) {
        // Action button text is 106 by 16, positioned explicitly at x 53 (the centre) and y 12
        // instead of the text size.
        return this.textLineImageFactory.createTextLineImage(text,
                106,
                16,
                this.context.getResources().getDimensionPixelSize(
                        R.dimen.action_button_text_size),
                        106/2,
                        12);
    }


    /**
     * Creates a widget image showing the text of the given string resource.
     *
     * @return Image
     */
    @Override
    public AhaImage createWidgetTextImage(int textResourceId) {
        // The text is resolved from the resource id on every call, so it follows the current
        // locale.
        return new WidgetImage(this.textWidgetImageFactory.createTextWidgetImage(context
                .getString(textResourceId)));
    }

    @Override
    public AhaImage createBackgroundImage(Bitmap bitmap) {

        // Backgrounds are scaled into the full 128 by 128 area, not the 110-high widget box.
        Bitmap scaledImage = ImageScaler.scaleIfNecessary(bitmap, NEWMAN_BACKGROUND_WIDTH,
                NEWMAN_BACKGROUND_HEIGHT);
        return new NewmanImage(scaledImage);
    }


    /**
     * Create a Bitmap showing the number of unread events.
     *
     * @param event
     *            the Event to display details for.
     * @param nbrUnreadEvents
     *            the number of unread events to display.
     * @return a Bitmap showing the number of unread events
     */
    @Override
    public Bitmap createNewEventsImage(Event event, int nbrUnreadEvents) {
        return eventWidgetFactory.createNewEventsWidgetImage(event, nbrUnreadEvents);
    }

    @Override
    public ControlImage createNoEventsImage(){
    	// The cached image is returned as long as clearCachedResources has not reset it, so the
    	// layout is only drawn once per locale.
    	ControlImage image = mNoEventsImage;
    	if (image==null) {
    		Bitmap bitmap = mNoEventsImageFactory.createNoEventsImage();
    		image = new ControlImage(new NewmanImage(bitmap,false), 0,0);
    		mNoEventsImage = image;
    	}
    	return image;
    }


    /**
     * Called when locale is changed. Used to clear any stored language dependant
     * resources to force re-creation.
     */
    @Override
    public void clearCachedResources() {
        // Resetting the cache and re-inflating the layout makes the next createNoEventsImage draw
        // text from the new locale.
        this.mNoEventsImage = null;
        this.mNoEventsImageFactory.refreshLanguageDependantResources();

    }

}
