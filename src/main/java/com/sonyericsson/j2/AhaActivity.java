/*
 * Checks, on creation from an LWM launch, whether a compatible LWM is installed, then either shows
 * the LWM upgrade dialog or starts AhaService, passing on the launching intent's device address.
 */
package com.sonyericsson.j2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.j2.lwm.LwmUpgradeController;

/**
 * An activity started by LWM to start the AhaService.
 */
public class AhaActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        String action = startIntent.getAction();
        String address = startIntent.getStringExtra("Address");
        AhaLog.d("AhaActivity started by LWM with action %s and device address %s.", action, address);

        LwmUpgradeController controller = new LwmUpgradeController();
        boolean lwmIsUpToDate = controller.isCompatibleLwmInstalled(this);
        if (!lwmIsUpToDate) {
            controller.showLwmUpgradeDialog(this);
        } else {
            Intent i = new Intent(this, AhaService.class);
            i.putExtra("Address", address);
            startService(i);
        }

        // finish is called on both paths, so the activity closes right after making this choice.
        finish();
    }
}
