/*
 * Reuses the inherited aea provider unchanged, with all construction passed straight to the base
 * class, but narrows which aeas qualify for the app list.
 */
package com.sonyericsson.extras.smartwatch;

import android.content.ContentResolver;
import android.content.Context;

import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaFactory;
import com.sonyericsson.j2.content.LwmAeaProvider;

public class NewmanAeaProvider extends LwmAeaProvider
{
   public NewmanAeaProvider(AhaSettings ahaSettings,
        AeaFactory aeaFactory, ContentResolver contentResolver, Context c,
        String hostAppPkgName)
    {
        super(ahaSettings, aeaFactory, contentResolver, c, hostAppPkgName);
    }

    @Override
    protected boolean isValidForAppList(Aea aea)
    {
        // Either API is enough; an aea using neither is left off the list.
        return aea.usesControlApi() || aea.usesNotificationApi();
    }

}
