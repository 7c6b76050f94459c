/*
 * Builds the aea objects the host works with: extension aeas, an empty placeholder widget and the
 * combined new-events widget. Each is assembled from services handed once to the constructor and
 * kept in final fields, so all aeas from one factory share the same image factory, providers,
 * intent sender and sort settings. Only the new-events widget also gets the command sender,
 * accessory state, settings and level switcher, which it needs to react to events and change
 * levels. Extension aeas are built as a subclass whose configuration intent carries two extra
 * flags.
 */
package com.sonyericsson.extras.smartwatch;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.SortSettings;
import com.sonyericsson.j2.content.AeaFactory;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.EmptyAea;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.LwmAea;
import com.sonyericsson.j2.content.NewEventsAea;
import com.sonyericsson.j2.content.SourceProvider;

/**
 * The AEA Factory used by Newman.
 */
public class NewmanAeaFactory implements AeaFactory
{

    private final AhaIntentSender ahaIntentSender;
    private final AhaImageFactory ahaImageFactory;
    private final EventProvider eventProvider;
    private final SourceProvider sourceProvider;
    private final AhaCommandSender ahaCommandSender;
    private final AccessoryState accessoryState;
    /**
     * Kept apart from the app sort settings; each extension and new-events aea receives both,
     * widget settings first.
     */
    private final SortSettings widgetSortSettings;
    private final SortSettings appSortSettings;
    private final AhaSettings mAhaSettings;
    /**
     * Only passed on to the new-events widget; the factory itself never calls it.
     */
    private final LevelSwitcher mLevelSwitcher;

    /**
     * Create a new NewmanAeaFactory.
     *
     * @param ahaImageFactory {@link AhaImageFactory} to be used
     *            for cached resources.
     * @param ahaIntentSender Used to send stuff after something have been
     *            clicked on the accessory
     * @param eventProvider
     * @param sourceProvider
     * @param accessoryState
     * @param ahaCommandSender
     * @param widgetSortSettings
     * @param appSortSettings
     * @param ahaSettings
     * @param levelSwitcher
     */
    public NewmanAeaFactory(final AhaImageFactory ahaImageFactory,
        AhaIntentSender ahaIntentSender, EventProvider eventProvider,
        SourceProvider sourceProvider, AccessoryState accessoryState,
        AhaCommandSender ahaCommandSender, SortSettings widgetSortSettings,
        SortSettings appSortSettings, AhaSettings ahaSettings,
        LevelSwitcher levelSwitcher)
    {
        this.ahaIntentSender = ahaIntentSender;
        this.ahaImageFactory = ahaImageFactory;
        this.eventProvider = eventProvider;
        this.sourceProvider = sourceProvider;
        this.ahaCommandSender = ahaCommandSender;
        this.accessoryState = accessoryState;
        this.widgetSortSettings = widgetSortSettings;
        this.appSortSettings = appSortSettings;
        mAhaSettings = ahaSettings;
        mLevelSwitcher = levelSwitcher;
    }

    @Override
    public LwmAea createNewAea(int lwmId, String name, String packageName,
        ApiUsageConfig apiUsageConfig, String appLevelImageUri, String appLevelBwImageUri, String extensionKey,
        String configurationActivity, String configurationText, String iconUri)
    {
        // An anonymous LwmAea subclass, so every extension aea from this factory carries the
        // configuration override below. The constructor takes apiUsageConfig before name, unlike
        // this method's parameters, so keep the arguments aligned when editing.
        return new LwmAea(lwmId, apiUsageConfig, name, packageName, appLevelImageUri, appLevelBwImageUri,
            extensionKey, configurationActivity, configurationText, ahaImageFactory,
            ahaIntentSender, eventProvider, sourceProvider, iconUri, widgetSortSettings, appSortSettings)
            {

            @Override
         	public Intent getConfigurationActivityIntent() {
         		// Reuses the intent built by the base class and only adds to it, so anything the
         		// base class set stays intact.
         		Intent i = super.getConfigurationActivityIntent();
         		// Both extras are set to true for every extension aea, with no check of what the
         		// extension actually uses.
         		i.putExtra("supports_actions", true);
         		i.putExtra("supports_history", true);
         		return i;
         	}

        };
    }

    @Override
    public EmptyAea createEmptyWidget(AeaProvider aeaProvider)
    {
        // Needs only the image factory and the given aea provider; none of the other shared
        // services are passed.
        return new EmptyAea(ahaImageFactory, aeaProvider);
    }

    @Override
    public NewEventsAea createNewEventsWidget(Context context)
    {
        //Create and return new all events aea
        String name = context.getString(R.string.new_events_extension_name);

        Uri uri =
            new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).authority(context.getPackageName())
                .appendPath(Integer.toString(R.drawable.newman_all_events_application_icn)).build();
        String appLevelIconUriString = uri.toString();


        // Uses a fixed ApiUsageConfig of (true, false, false, false) and, unlike extension aeas,
        // receives the command sender, accessory state, context, settings and level switcher.
        return new NewmanNewEventsAea(name, appLevelIconUriString,
            new ApiUsageConfig(true, false, false, false), ahaImageFactory,
            eventProvider, ahaIntentSender, ahaCommandSender,
            accessoryState, context, widgetSortSettings, appSortSettings,
            mAhaSettings, mLevelSwitcher);
    }

}
