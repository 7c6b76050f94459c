/*
 * Shows firmware details as preference summaries: the accessory's reported version, the host app
 * version and the stored accessory Bluetooth address. When the accessory version or the address is
 * null, the "unknown" placeholder text is shown instead. Tapping the FOTA preference hands the
 * activity to the engine's FOTA controller. Key releases drive a small state machine that opens
 * the debug preferences after the sequence volume up, down, down, up.
 */
package com.sonyericsson.j2.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.connection.PersistantAddressStorage;

public class FirmwarePreferences extends PreferenceActivity {

    /**
     * Tracks progress through the volume-key sequence: 0 means nothing has matched, 1 follows up,
     * 2 follows up-down, and 3 follows up-down-down.
     */
    int keyState = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.firmware_preferences);

        Aha aha = (Aha)getApplication();
        CharSequence accessoryVersion = aha.getAhaEngine().getAccessoryState().getVersion();
        if (accessoryVersion == null) {
            accessoryVersion = getText(R.string.firmware_version_accessory_unknown);
        }
        findPreference("firmwareVersionAccessoryPref").setSummary(accessoryVersion);

        findPreference("firmwareVersionHostappPref").setSummary(aha.getVersion());

        PersistantAddressStorage addressStorage = new PersistantAddressStorage(this);
        CharSequence btAddress = addressStorage.getAddress();
        if (btAddress == null) {
            btAddress = getText(R.string.firmware_version_accessory_unknown);
        }
        findPreference("accessoryBluetoothAddressPref").setSummary(btAddress);

        Preference startFotaPref = findPreference("startFotaPref");
        startFotaPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // The engine is looked up again when the preference is clicked, rather than being
                // captured in onCreate.
                AhaEngine ahaEngine = ((Aha) getApplication()).getAhaEngine();
                ahaEngine.getFotaController().showFotaStatus(FirmwarePreferences.this);
                return true;
            }
        });
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Any key that is not the expected next step falls to the else branch and resets the state
        // to 0. For example, a second volume up while in state 1 goes back to 0 rather than
        // staying at 1.
        if(keyState == 0 && KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            keyState = 1;
        }
        else if(keyState == 1 && KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            keyState = 2;
        }
        else if(keyState == 2 && KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            keyState = 3;
        }
        else if(keyState == 3 && KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            startActivity(new Intent(getBaseContext(), DebugPreferences.class));
        }
        else {
            keyState = 0;
        }

        // The superclass still receives every key release, including the ones that advanced the
        // sequence.
        return super.onKeyUp(keyCode, event);
    }
}
