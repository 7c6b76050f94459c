package standin;

import com.sonyericsson.extras.smartwatch.NewmanAha;

import java.io.File;
import java.io.IOException;

/**
 * The app as the stand-ins run it under Robolectric: LWM's stand-in (seeded from the file named
 * by the system property lwm.seed, if any) is installed before NewmanAha.onCreate runs, as the
 * real LWM is there before the app starts.
 */
public class StandInApp extends NewmanAha {

    private LwmStandIn lwm;

    @Override
    public void onCreate() {
        String seed = System.getProperty("lwm.seed");
        try {
            lwm = LwmStandIn.install(this, seed == null || seed.isEmpty() ? null : new File(seed));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the LWM seed " + seed, e);
        }
        super.onCreate();
    }

    public LwmStandIn getLwm() {
        return lwm;
    }
}
