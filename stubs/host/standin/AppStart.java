package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.j2.AhaActivity;
import com.sonyericsson.j2.AhaService;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.extras.smartwatch.NewmanAha;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The start: runs the app under Robolectric (the host) with its stand-ins. LWM's stand-in is
 * seeded from -Dlwm.seed=FILE, the app starts, AhaActivity is started with the watch's address
 * as LWM would, the watch stand-in plays -Dwatch.session=FILE, and each screen named in
 * -Dscreens=Name,Name (activity simple names) is opened, saved as a PNG in -Dout=DIR and its
 * texts printed. Run with: mvn test -Dtest=AppStart -Dlwm.seed=... -Dwatch.session=...
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final String[] SCREEN_PACKAGES = {
        "com.sonyericsson.extras.smartwatch.preferences.", "com.sonyericsson.j2.preferences.",
        "com.sonyericsson.j2.fota.", "com.sonyericsson.j2."};

    private final PrintStream out = System.out;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
        File outDir = new File(System.getProperty("out", "target/start"));
        outDir.mkdirs();
        WatchStandIn watch = new WatchStandIn(System.getProperty("watch.address", "00:11:22:33:44:55"),
                outDir, out);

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
                watch.play(new File(session), engine.getConnectionController());
            }
        }
        String screens = System.getProperty("screens", "");
        for (String screen : screens.split(",")) {
            if (!screen.trim().isEmpty()) {
                showScreen(screen.trim(), outDir);
            }
        }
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
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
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
