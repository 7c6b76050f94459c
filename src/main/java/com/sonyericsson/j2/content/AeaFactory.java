package com.sonyericsson.j2.content;

import android.content.Context;

import com.sonyericsson.j2.ApiUsageConfig;

/**
 * Factory for AEA:s.
 */
public interface AeaFactory {

    /**
     * Constant representing the Empty Widget's package name.
     */
    String EMPTY_WIDGET_PACKAGE_NAME = "com.sonyericsson.extras.smartwatch.emptywidget";

    /**
     * Constant representing the Empty Widget's widget name.
     */
    String EMPTY_WIDGET_NAME = "Empty Widget";

    /**
     * Creates a new AEA from the provided data.
     *
     * @param lwmId Identifier used by the LWM.
     * @param name The application's visible name as provided by the
     *            manifest.
     * @param packageName Package name of the AEA.
     * @param apiUsage Information on which API:s is used by the AEA.
     * @param devId Developer identity to use when starting application.
     * @param appName The name of the developer.
     * @param aeaName The name of the Aea.
     * @param config Config URL to use when starting application.
     * @param org Organization identifier.
     * @param scope Scoped string such as com.sonyericsson.
     * @return New AEA object.
     */
    Aea createNewAea(int lwmId, String name, String packageName, ApiUsageConfig apiUsage, String devId,
            String appName, String aeaName, String config, String org, String scope);

    /**
     * Creates a new events widget
     *
     * @param context The context to use for string lookup
     * @return The new events widget
     */
    NewEventsAea createNewEventsWidget(Context context);

    /**
     * Creates an empty widget
     *
     * @param provider The provider requesting the widget. Used to find the
     * list of all known widgets.
     * @return The empty widget
     */
    EmptyAea createEmptyWidget(AeaProvider provider);
}
