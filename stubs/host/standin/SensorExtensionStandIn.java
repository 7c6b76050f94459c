package standin;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.sonyericsson.extras.smartwatch.config.NewmanAccelerometerSensorConfig;
import com.sonyericsson.j2.connection.LocalServerConnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an extension that uses the sensor API (another app, not rebuilt here). It
 * connects to the app's accelerometer local socket, named by the app's own code (the prefix of
 * LocalServerConnection and the sensor id of the accelerometer's SensorConfig), and reads the
 * 24-byte samples: int accuracy, long timestamp, int x, int y, int z, big-endian. Needs the
 * ShadowLocalSockets shadows.
 */
public class SensorExtensionStandIn {

    private final String packageName;
    private final LocalSocket socket = new LocalSocket();
    private final List<String> samples = new CopyOnWriteArrayList<String>();

    public SensorExtensionStandIn(String packageName) throws IOException {
        this.packageName = packageName;
        socket.connect(new LocalSocketAddress(LocalServerConnection.SOCKET_NAME_PREFIX
                + new NewmanAccelerometerSensorConfig().getSensorId()));
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread("SensorExtensionReader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        samples.add(String.format("accuracy=%d timestamp=%d x=%d y=%d z=%d",
                                in.readInt(), in.readLong(), in.readInt(), in.readInt(),
                                in.readInt()));
                    }
                } catch (IOException e) {
                    // The link closed.
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public String getPackageName() {
        return packageName;
    }

    /** The samples it read, decoded into their fields. */
    public List<String> getSamples() {
        return samples;
    }
}
