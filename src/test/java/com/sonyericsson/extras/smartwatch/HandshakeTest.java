/*
 * Checks how the app answers the watch's link setup after connectWatch. A protocol version frame
 * prompts a version request. The version response then leads either to preferences or to a
 * firmware upgrade notice, depending on the protocol number sent before it, so PROTOCOL_VERSION
 * must come before VERSION_RESPONSE. Other tests cover sync and level frames, and the connection
 * controller's state when the watch connects again, when an outgoing link completes while an
 * incoming one is up, and when the watch disconnects.
 */
package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.sonyericsson.j2.AccessoryState.MenuLevel;
import com.sonyericsson.j2.connection.ConnectionController;

import org.junit.Test;

import java.util.List;
import java.util.UUID;

import standin.WatchStandIn.Frame;

/** The handshake with the watch. */
public class HandshakeTest extends AppTestCase {

    @Test
    public void protocolAndVersionLeadToClockType() throws Exception {
        connectWatch();
        assertTrue(engine().getAccessoryState().isConnected());
        assertNotNull(find(send("PROTOCOL_VERSION", 3), "VERSION_REQUEST"));
        // The version is sent as its ASCII characters and stored as the string 1.0.
        List<Frame> answer = send("VERSION_RESPONSE", '1', '.', '0');
        assertEquals("1.0", engine().getAccessoryState().getVersion());
        // With protocol 3 the answer carries PREF_CHANGE and no upgrade notice, and the state
        // counts as synced.
        assertNotNull(find(answer, "PREF_CHANGE"));
        assertNull(find(answer, "FW_UPGRADE_NEEDED_NOTIFICATION"));
        assertTrue(engine().getAccessoryState().isSyncedWithAccessory());
    }

    @Test
    public void oldProtocolNeedsFirmwareUpgrade() throws Exception {
        connectWatch();
        // With protocol 2, the same version response yields the upgrade notice instead of
        // preferences.
        send("PROTOCOL_VERSION", 2);
        List<Frame> answer = send("VERSION_RESPONSE", '1', '.', '0');
        assertNotNull(find(answer, "FW_UPGRADE_NEEDED_NOTIFICATION"));
        assertNull(find(answer, "PREF_CHANGE"));
    }

    @Test
    public void syncAndLevelNotificationsAreAnswered() throws Exception {
        connectWatch();
        assertNotNull(find(send("SYNC_REQUEST"), "SYNC_RESPONSE"));
        // The level is sent as the MenuLevel ordinal, which the app maps back to the widget level.
        assertNotNull(find(send("LEVEL_NOTIFICATION", MenuLevel.WidgetLevel.ordinal()), "ACK"));
        assertTrue(engine().getAccessoryState().isOnWidgetLevel());
    }

    @Test
    public void watchConnectingAgainReplacesItsLink() throws Exception {
        connectWatch();
        // A second connection from the watch while already linked; the sync round trip shows that
        // the current link carries frames.
        watch.connectToApp(engine().getConnectionController());
        assertNotNull(find(send("SYNC_REQUEST"), "SYNC_RESPONSE"));
        assertTrue(engine().getConnectionController().isConnected());
    }

    @Test
    public void outgoingLinkMadeWhileAnIncomingOneIsUpReplacesIt() throws Exception {
        BluetoothSocket outgoing = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(WATCH_ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Connect is blocked on this socket until the incoming link is up, and it is released
        // below.
        shadowOf(outgoing).blockConnect();
        connectWatch();
        ConnectionController controller = engine().getConnectionController();
        watch.connectToApp(controller);
        // Waits up to 100 rounds of 20 ms for the incoming link.
        for (int i = 0; i < 100 && !controller.isConnected(); i++) {
            watch.idle(20);
        }
        shadowOf(outgoing).unblockConnect();
        // Once connect is released, waits for the controller to finish connecting; the watch then
        // accepts the app's link, and the sync must still be answered.
        for (int i = 0; i < 100 && controller.isConnecting(); i++) {
            watch.idle(20);
        }
        watch.acceptAppConnection();
        assertNotNull(find(send("SYNC_REQUEST"), "SYNC_RESPONSE"));
        assertTrue(controller.isConnected());
    }

    @Test
    public void disconnectIsTracked() throws Exception {
        connectWatch();
        watch.disconnect();
        assertTrue(!engine().getAccessoryState().isConnected());
    }
}
