package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ContentResolver;
import android.os.Looper;

import com.sonyericsson.j2.commands.Command;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the watch (the 128x128 Bluetooth accessory, a device not rebuilt here). It plays
 * the accessory over Robolectric's Bluetooth shadows: it takes the socket that the app connects
 * to (or connects to the app's listening socket), sends the frames of a session file and prints
 * every frame that the app sends back: command name, length and a payload summary. Images are
 * decoded into PNG files by {@link WatchImages}.
 * <p>
 * Session file, one line each (# starts a comment):
 * <pre>
 *   NAME [hex bytes ...]   a frame: NAME is a Command constant without COMMAND_ (or a number),
 *                          followed by its payload bytes in hex, e.g. PROTOCOL_VERSION 03
 *   text NAME some text    a frame whose payload is the ASCII text, e.g. text VERSION_RESPONSE 1.0
 *   connect                connect to the app's listening socket (after the app closed the link)
 *   disconnect             close the link from the watch's side
 *   insert TABLE&lt;TAB&gt;column=value...   add that row to LWM (the seed's row form)
 *   delete TABLE&lt;TAB&gt;column=value...   remove LWM's rows whose columns hold those values
 * </pre>
 * After each line the watch waits until the app has been quiet for a moment.
 */
public class WatchStandIn {

    private static final Map<String, Integer> IDS = new HashMap<String, Integer>();
    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();

    static {
        for (Field f : Command.class.getFields()) {
            if (f.getName().startsWith("COMMAND_")) {
                try {
                    int id = f.getInt(null);
                    String name = f.getName().substring("COMMAND_".length());
                    IDS.put(name, id);
                    if (!NAMES.containsKey(id)) {
                        NAMES.put(id, name);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** One frame the app sent. */
    public static class Frame {
        public final int id;
        public final byte[] payload;

        Frame(int id, byte[] payload) {
            this.id = id;
            this.payload = payload;
        }

        public String name() {
            return NAMES.containsKey(id) ? NAMES.get(id) : Integer.toString(id);
        }
    }

    private final BluetoothDevice device;
    private final PrintStream out;
    private final WatchImages images;
    private final LinkedBlockingQueue<Frame> received = new LinkedBlockingQueue<Frame>();
    private final List<Frame> log = new ArrayList<Frame>();
    private volatile BluetoothSocket socket;
    private final Set<Thread> foreignReaders;
    private OutputStream toApp;
    /** Whether the reader is in the middle of a frame. */
    private volatile boolean reading;

    /**
     * @param address the watch's Bluetooth address
     * @param imageDir where decoded images go, or null for none
     */
    public WatchStandIn(String address, File imageDir, PrintStream out) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        this.device = adapter.getRemoteDevice(address);
        this.out = out;
        this.images = imageDir == null ? null : new WatchImages(imageDir);
        foreignReaders = readThreads();
    }

    /** The app's Bluetooth read threads now running. */
    private static Set<Thread> readThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("BtReadThread")) {
                threads.add(t);
            }
        }
        return threads;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** Takes the link that the app opened to this watch's address. */
    public void acceptAppConnection() throws IOException {
        attach(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
    }

    /** Connects to the app's listening socket, as after a reboot. */
    public void connectToApp(Object connectionController) throws Exception {
        BluetoothServerSocket server = null;
        for (int i = 0; i < 100 && server == null; i++) {
            Object acceptor = field(connectionController, "acceptor");
            server = acceptor == null ? null : (BluetoothServerSocket) field(acceptor, "serverSocket");
            if (server == null) {
                idle(50);
            }
        }
        if (server == null) {
            throw new IOException("The app is not listening.");
        }
        attach(shadowOf(server).deviceConnected(device));
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void attach(final BluetoothSocket s) {
        socket = s;
        toApp = shadowOf(s).getInputStreamFeeder();
        final InputStream fromApp = shadowOf(s).getOutputStreamSink();
        Thread reader = new Thread("WatchReader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        int id = next(fromApp, s);
                        reading = true;
                        int length = (next(fromApp, s) << 8) | next(fromApp, s);
                        byte[] payload = new byte[length];
                        for (int i = 0; i < length; i++) {
                            payload[i] = (byte) next(fromApp, s);
                        }
                        received.add(new Frame(id, payload));
                        reading = false;
                    }
                } catch (IOException | InterruptedException e) {
                    out.println("watch: link closed");
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * The next byte from the app. A piped stream that is written without a flush wakes its
     * reader only once a second, so the watch looks for bytes itself; and a writer waiting for
     * room in the full pipe (1024 bytes, less than an image) is woken only once a second too,
     * so the watch wakes it after each byte it takes.
     */
    private int next(InputStream in, BluetoothSocket s) throws IOException, InterruptedException {
        while (in.available() == 0) {
            if (socket != s) {
                throw new IOException("link dropped");
            }
            Thread.sleep(2);
        }
        int b = in.read();
        synchronized (in) {
            in.notifyAll();
        }
        return b;
    }

    /**
     * Drops the link from the watch's side. A Bluetooth stream that loses its link throws on
     * read; the shadow's piped stream would only report its end, so the app's read thread is
     * interrupted, which makes its blocked read throw. Read threads of links made before this
     * watch existed (an earlier run's app in the same process) are left alone.
     */
    public void disconnect() {
        socket = null;
        for (Thread t : readThreads()) {
            if (!foreignReaders.contains(t)) {
                t.interrupt();
            }
        }
        idle(300);
    }

    /** Sends one frame to the app. */
    public void send(int id, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(id);
        frame.write(payload.length >> 8);
        frame.write(payload.length & 0xff);
        frame.write(payload);
        out.printf("watch -> %s len=%d %s%n", name(id), payload.length, hex(payload, 16));
        toApp.write(frame.toByteArray());
        toApp.flush();
    }

    /**
     * Runs the main looper and collects the app's frames until it has been quiet (no looper work,
     * no frame coming) for the given time, a minute at most; prints them and returns them.
     */
    public List<Frame> idle(long quietMillis) {
        List<Frame> frames = new ArrayList<Frame>();
        long quietSince = System.currentTimeMillis();
        long giveUp = quietSince + 60000;
        while (System.currentTimeMillis() - quietSince < quietMillis
                && System.currentTimeMillis() < giveUp) {
            // The app is not quiet while its main looper has work or a frame is half read.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || reading;
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Frame f = received.poll(20, TimeUnit.MILLISECONDS);
                if (f != null) {
                    frames.add(f);
                    print(f);
                    quietSince = System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        log.addAll(frames);
        return frames;
    }

    /** Every frame the app has sent so far. */
    public List<Frame> getLog() {
        return log;
    }

    private void print(Frame f) {
        String image = images == null ? null : images.save(f.id, f.payload);
        out.printf("app -> watch %s len=%d %s%s%n", f.name(), f.payload.length,
                summary(f.payload), image == null ? "" : " image=" + image);
    }

    /** Plays a session file: see the class comment. LWM's changes go through the resolver. */
    public void play(File session, Object connectionController, ContentResolver lwm)
            throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader(session))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] words = line.split("\\s+");
                if (words[0].equals("connect")) {
                    connectToApp(connectionController);
                } else if (words[0].equals("disconnect")) {
                    disconnect();
                } else if (words[0].equals("insert") || words[0].equals("delete")) {
                    String row = line.split("\\s+", 2)[1];
                    out.println("lwm: " + LwmStandIn.change(lwm, words[0], row));
                } else if (words[0].equals("text")) {
                    String text = line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "";
                    send(id(words[1]), text.getBytes("US-ASCII"));
                } else {
                    byte[] payload = new byte[words.length - 1];
                    for (int i = 1; i < words.length; i++) {
                        payload[i - 1] = (byte) Integer.parseInt(words[i], 16);
                    }
                    send(id(words[0]), payload);
                }
                idle(400);
            }
        }
    }

    public static int id(String name) {
        Integer id = IDS.get(name.toUpperCase());
        return id != null ? id : Integer.parseInt(name);
    }

    public static String name(int id) {
        return NAMES.containsKey(id) ? NAMES.get(id) : Integer.toString(id);
    }

    private static String summary(byte[] payload) {
        boolean text = payload.length > 0;
        for (byte b : payload) {
            text &= b >= 0x20 && b < 0x7f;
        }
        return text ? "\"" + new String(payload) + "\"" : hex(payload, 16);
    }

    static String hex(byte[] payload, int max) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < payload.length && i < max; i++) {
            sb.append(String.format("%02x ", payload[i] & 0xff));
        }
        if (payload.length > max) {
            sb.append("...");
        }
        return sb.toString().trim();
    }
}
