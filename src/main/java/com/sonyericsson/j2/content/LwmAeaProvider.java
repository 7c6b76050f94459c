/*
 * Builds the AEA list from LWM. It queries the API registration table for rows with this host
 * app's package name. For each row it looks up the matching extension row by id and passes its
 * columns to AeaFactory.createNewAea. One content observer, registered on the extension URI and
 * the registration URI with descendants, calls refresh() on the main thread whenever either
 * changes. close() stops that observation.
 */
package com.sonyericsson.j2.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.lwm.LwmContract;

import java.util.ArrayList;

/**
 * Provides the extensions registered in LWM for this host app, and refreshes the AEA lists when
 * LWM's extensions or their registrations change.
 */
public class LwmAeaProvider extends AeaProvider {

    /**
     * getExtensions reads these columns by index. Index 0 is the extension id, and 1 to 4 are the
     * notification, widget, control and sensor API versions, so reordering them changes what is
     * read.
     */
    private static final String[] REGISTRATION_PROJECTION = {
            LwmContract.ApiRegistration.EXTENSION_ID,
            LwmContract.ApiRegistration.NOTIFICATION_API_VERSION,
            LwmContract.ApiRegistration.WIDGET_API_VERSION,
            LwmContract.ApiRegistration.CONTROL_API_VERSION,
            LwmContract.ApiRegistration.SENSOR_API_VERSION
    };

    /**
     * Indexes 0 to 7 are passed to createNewAea positionally, so changing this order silently
     * swaps the arguments.
     */
    private static final String[] EXTENSION_PROJECTION = {
            LwmContract.Extension.NAME,
            LwmContract.Extension.PACKAGE_NAME,
            LwmContract.Extension.APP_LEVEL_IMAGE_URI,
            LwmContract.Extension.APP_LEVEL_BW_IMAGE_URI,
            LwmContract.Extension.EXTENSION_KEY,
            LwmContract.Extension.CONFIGURATION_ACTIVITY,
            LwmContract.Extension.CONFIGURATION_TEXT,
            LwmContract.Extension.ICON_URI
    };

    private final AeaFactory aeaFactory;
    private final ContentResolver contentResolver;
    private final String hostAppPkgName;
    /**
     * One observer instance serves both URIs, so a change to either triggers the same refresh.
     */
    private final ContentObserver lwmObserver;

    /**
     * Creates the provider and starts observing LWM's extensions.
     *
     * @param ahaSettings The AhaSettings to use for getting status
     * @param aeaFactory A factory to use for creating the AEA:s
     * @param contentResolver Resolver of LWM's provider
     * @param context the Android context
     * @param hostAppPkgName Package name of this host app in LWM
     */
    public LwmAeaProvider(AhaSettings ahaSettings, AeaFactory aeaFactory,
            ContentResolver contentResolver, Context context, String hostAppPkgName) {
        super(ahaSettings, aeaFactory, context);
        this.aeaFactory = aeaFactory;
        this.contentResolver = contentResolver;
        this.hostAppPkgName = hostAppPkgName;
        // Binding the handler to the main looper makes onChange run on the main thread, whatever
        // thread constructed the provider.
        this.lwmObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                AhaLog.d("LWM extensions changed, refreshing.");
                refresh();
            }
        };
        // Passing true for descendants means changes to single rows under the URI also fire the
        // observer.
        contentResolver.registerContentObserver(LwmContract.Extension.URI, true, lwmObserver);
        contentResolver.registerContentObserver(LwmContract.ApiRegistration.URI, true,
                lwmObserver);
    }

    /**
     * Stops observing LWM.
     */
    public void close() {
        // One call removes the observer from both URIs it was registered on.
        contentResolver.unregisterContentObserver(lwmObserver);
    }

    /**
     * The extensions registered for this host app, in LWM's order; empty without LWM.
     */
    @Override
    protected ArrayList<Aea> getExtensions() {
        ArrayList<Aea> aeas = new ArrayList<Aea>();
        // The host package name is bound through the ? placeholder. The null sort order leaves the
        // rows in the provider's default order, which becomes the order of the returned list.
        Cursor registrations = contentResolver.query(LwmContract.ApiRegistration.URI,
                REGISTRATION_PROJECTION, LwmContract.ApiRegistration.HOST_APP_PACKAGE_NAME + " = ?",
                new String[] {hostAppPkgName}, null);
        // A null cursor means the LWM provider could not be reached, so an empty list is returned
        // instead of failing.
        if (registrations == null) {
            AhaLog.d("No LWM provider, no extensions.");
            return aeas;
        }
        try {
            while (registrations.moveToNext()) {
                int extensionId = registrations.getInt(0);
                // A version above 0 counts as used. For example, versions 1, 0, 2, 0 mark the
                // notification and control APIs as used and the widget and sensor APIs as unused.
                ApiUsageConfig apiUsage = new ApiUsageConfig(registrations.getInt(1) > 0,
                        registrations.getInt(2) > 0, registrations.getInt(3) > 0,
                        registrations.getInt(4) > 0);
                // Runs a separate query for each registration, selecting the extension row whose
                // id equals the registration's extension id.
                Cursor extension = contentResolver.query(LwmContract.Extension.URI,
                        EXTENSION_PROJECTION, LwmContract.ID + " = ?",
                        new String[] {Integer.toString(extensionId)}, null);
                try {
                    // When no extension row matches, moveToFirst is false and the registration is
                    // skipped without creating an AEA.
                    if (extension.moveToFirst()) {
                        aeas.add(aeaFactory.createNewAea(extensionId, extension.getString(0),
                                extension.getString(1), apiUsage, extension.getString(2),
                                extension.getString(3), extension.getString(4),
                                extension.getString(5), extension.getString(6),
                                extension.getString(7)));
                    }
                } finally {
                    // Closing in finally releases each cursor even if createNewAea throws.
                    extension.close();
                }
            }
        } finally {
            // The outer cursor is closed only after every registration row has been read.
            registrations.close();
        }
        AhaLog.d("Found %d extensions in LWM.", aeas.size());
        return aeas;
    }
}
