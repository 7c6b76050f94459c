package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.ExtensionIntentReceiver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a control extension (another app, not rebuilt here). It listens for the control
 * intents the host app sends to its package, answers a control start (and a resume) with one
 * full-screen image of its own, and records every intent it gets, touches and swipes included.
 */
public class ControlExtensionStandIn extends BroadcastReceiver {

    private final String packageName;
    private final List<String> received = new ArrayList<String>();

    public ControlExtensionStandIn(Context context, String packageName) {
        this.packageName = packageName;
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {AhaIntentSender.ACTION_CONTROL_START,
                AhaIntentSender.ACTION_CONTROL_STOP, AhaIntentSender.ACTION_CONTROL_PAUSE,
                AhaIntentSender.ACTION_CONTROL_RESUME, AhaIntentSender.ACTION_CONTROL_TOUCH,
                AhaIntentSender.ACTION_CONTROL_SWIPE}) {
            filter.addAction(action);
        }
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    public String getPackageName() {
        return packageName;
    }

    /** What it got, e.g. "CONTROL_START" or "CONTROL_TOUCH 0 10 20". */
    public List<String> getReceived() {
        return received;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!packageName.equals(intent.getPackage())) {
            return;
        }
        String action = intent.getAction().substring(AhaIntentSender.INTENT_PREFIX.length());
        if (intent.hasExtra(AhaIntentSender.EXTRA_DIRECTION)) {
            action += " " + intent.getIntExtra(AhaIntentSender.EXTRA_DIRECTION, -1);
        } else if (intent.hasExtra(AhaIntentSender.EXTRA_X)) {
            action += " " + intent.getIntExtra(AhaIntentSender.EXTRA_ACTION, -1) + " "
                    + intent.getIntExtra(AhaIntentSender.EXTRA_X, -1) + " "
                    + intent.getIntExtra(AhaIntentSender.EXTRA_Y, -1);
        }
        received.add(action);
        if (intent.getAction().equals(AhaIntentSender.ACTION_CONTROL_START)
                || intent.getAction().equals(AhaIntentSender.ACTION_CONTROL_RESUME)) {
            context.sendBroadcast(new Intent(ExtensionIntentReceiver.ACTION_CONTROL_IMAGE)
                    .setPackage(context.getPackageName())
                    .putExtra(ExtensionIntentReceiver.EXTRA_PACKAGE_NAME, packageName)
                    .putExtra(ExtensionIntentReceiver.EXTRA_DATA, screen()));
        }
    }

    /** A 128x128 screen: a blue square with the word "control". */
    private static byte[] screen() {
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        canvas.drawText("control", 30, 70, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
