package standin;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for Android's local sockets (native OS code that does not run under Robolectric):
 * shadows that give {@link LocalServerSocket} and {@link LocalSocket} real stream sockets, Java's
 * Unix-domain socket channels bound to one temp file per socket name. Use with
 * {@code @Config(shadows = {ShadowLocalSockets.ShadowLocalServerSocket.class,
 * ShadowLocalSockets.ShadowLocalSocket.class})}.
 */
public final class ShadowLocalSockets {

    private static Path dir;

    private ShadowLocalSockets() {
    }

    /**
     * Each name becomes a file in one temp directory, unlike Android, whose
     * LocalSocketAddress(name) defaults to the abstract namespace with no file.
     */
    private static synchronized UnixDomainSocketAddress address(String name) throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("localsockets");
            dir.toFile().deleteOnExit();
        }
        return UnixDomainSocketAddress.of(dir.resolve(name));
    }

    /** A listening local socket. */
    @Implements(LocalServerSocket.class)
    public static class ShadowLocalServerSocket {
        private ServerSocketChannel server;

        @Implementation
        protected void __constructor__(String name) throws IOException {
            UnixDomainSocketAddress address = address(name);
            // A server of an earlier test that was never closed leaves its file behind.
            Files.deleteIfExists(address.getPath());
            // Deleting the old file lets a second server take a name that is in use, where
            // Android's bind fails with an IOException.
            server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
            server.bind(address);
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            SocketChannel channel = server.accept();
            LocalSocket socket = new LocalSocket();
            ((ShadowLocalSocket) Shadow.extract(socket)).channel = channel;
            return socket;
        }

        @Implementation
        protected void close() throws IOException {
            server.close();
        }
    }

    /** One end of a local stream connection. */
    @Implements(LocalSocket.class)
    public static class ShadowLocalSocket {
        private volatile SocketChannel channel;

        @Implementation
        protected void connect(LocalSocketAddress endpoint) throws IOException {
            channel = SocketChannel.open(StandardProtocolFamily.UNIX);
            // The address namespace is ignored, so a FILESYSTEM name is not a real path as it is
            // on Android.
            channel.connect(address(endpoint.getName()));
        }

        @Implementation
        protected InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] b = new byte[1];
                    return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return channel.read(ByteBuffer.wrap(b, off, len));
                }
            };
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                    while (buffer.hasRemaining()) {
                        channel.write(buffer);
                    }
                }
            };
        }

        @Implementation
        protected void close() throws IOException {
            if (channel != null) {
                channel.close();
            }
        }
    }
}
