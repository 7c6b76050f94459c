package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.j2.AhaActivity;
import com.sonyericsson.j2.AhaService;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.lwm.LwmContract;
import com.sonyericsson.extras.smartwatch.NewmanAha;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric (the host) with its stand-ins. LWM's stand-in is
 * seeded from -Dlwm.seed=FILE, the app starts, AhaActivity is started with the watch's address
 * as LWM would, the watch stand-in plays -Dwatch.session=FILE, and each screen named in
 * -Dscreens=Name,Name (activity simple names) is opened, saved as a PNG in -Dout=DIR and its
 * texts printed. A control extension stand-in is registered for each extension that the seed
 * registers with the control API, and a sensor extension stand-in for each one registered with
 * the sensor API; what each one got is printed after the session.
 * -Dapp.log=true also prints the app's log. Run with: mvn test -Dtest=AppStart -Dlwm.seed=...
 * -Dwatch.session=... (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, shadows = {
        ShadowLocalSockets.ShadowLocalServerSocket.class, ShadowLocalSockets.ShadowLocalSocket.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final String[] SCREEN_PACKAGES = {
        "com.sonyericsson.extras.smartwatch.preferences.", "com.sonyericsson.j2.preferences.",
        "com.sonyericsson.j2.fota.", "com.sonyericsson.j2."};

    private final PrintStream out = System.out;

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = out;
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
        File outDir = new File(System.getProperty("out", "target/start"));
        outDir.mkdirs();
        WatchStandIn watch = new WatchStandIn(System.getProperty("watch.address", "00:11:22:33:44:55"),
                outDir, out);

        List<ControlExtensionStandIn> controls = new ArrayList<ControlExtensionStandIn>();
        for (String pkg : extensions(app, LwmContract.ApiRegistration.CONTROL_API_VERSION)) {
            controls.add(new ControlExtensionStandIn(app, pkg));
        }
        List<SensorExtensionStandIn> sensors = new ArrayList<SensorExtensionStandIn>();
        for (String pkg : extensions(app, LwmContract.ApiRegistration.SENSOR_API_VERSION)) {
            sensors.add(new SensorExtensionStandIn(pkg));
        }

        Intent start = new Intent(app, AhaActivity.class).putExtra("Address", watch.getAddress());
        Robolectric.buildActivity(AhaActivity.class, start).setup();
        Intent service = shadowOf(app).getNextStartedService();
        if (service == null) {
            out.println("AhaActivity did not start AhaService (LWM missing or too old).");
        } else {
            Robolectric.buildService(AhaService.class, service).create().startCommand(0, 1);
            watch.idle(500);
            watch.acceptAppConnection();
            AhaEngine engine = ((NewmanAha) app).getAhaEngine();
            out.println("connected: " + engine.getConnectionController().isConnected());
            String session = System.getProperty("watch.session");
            if (session != null && !session.isEmpty()) {
                watch.play(new File(session), engine.getConnectionController(),
                        app.getContentResolver());
            }
        }
        for (ControlExtensionStandIn control : controls) {
            out.println("control extension " + control.getPackageName() + " got: "
                    + control.getReceived());
        }
        for (SensorExtensionStandIn sensor : sensors) {
            out.println("sensor extension " + sensor.getPackageName() + " got: "
                    + sensor.getSamples());
        }
        String screens = System.getProperty("screens", "");
        for (String screen : screens.split(",")) {
            if (!screen.trim().isEmpty()) {
                showScreen(screen.trim(), outDir);
            }
        }
    }

    /** The packages of the extensions that LWM has registered with the API (column) for this app. */
    private static List<String> extensions(Application app, String apiVersion) {
        List<String> packages = new ArrayList<String>();
        try (Cursor reg = app.getContentResolver().query(LwmContract.ApiRegistration.URI,
                new String[] {LwmContract.ApiRegistration.EXTENSION_ID},
                apiVersion + " > 0 AND "
                        + LwmContract.ApiRegistration.HOST_APP_PACKAGE_NAME + " = ?",
                new String[] {app.getPackageName()}, null)) {
            while (reg != null && reg.moveToNext()) {
                try (Cursor ext = app.getContentResolver().query(
                        ContentUris.withAppendedId(LwmContract.Extension.URI, reg.getLong(0)),
                        new String[] {LwmContract.Extension.PACKAGE_NAME}, null, null, null)) {
                    if (ext != null && ext.moveToFirst()) {
                        packages.add(ext.getString(0));
                    }
                }
            }
        }
        return packages;
    }

    private void showScreen(String name, File outDir) throws Exception {
        Class<? extends Activity> type = null;
        for (String pkg : SCREEN_PACKAGES) {
            try {
                type = Class.forName(pkg + name).asSubclass(Activity.class);
                break;
            } catch (ClassNotFoundException e) {
                // Try the next package.
            }
        }
        if (type == null) {
            out.println("No screen named " + name);
            return;
        }
        Activity activity = Robolectric.buildActivity(type).setup().get();
        View root = activity.getWindow().getDecorView();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int w = 480;
        int h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(outDir, name + ".png");
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.println("screen " + name + " -> " + png);
        printTexts(root);
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.println("  text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
