package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import standin.WatchStandIn.Frame;

/** Job 3: the handshake with the watch. */
public class HandshakeTest extends AppTestCase {

    @Test
    public void protocolAndVersionLeadToClockType() throws Exception {
        connectWatch();
        assertTrue(engine().getAccessoryState().isConnected());
        assertNotNull(find(send("PROTOCOL_VERSION", 3), "VERSION_REQUEST"));
        List<Frame> answer = send("VERSION_RESPONSE", '1', '.', '0');
        assertEquals("1.0", engine().getAccessoryState().getVersion());
        assertNotNull(find(answer, "PREF_CHANGE"));
        assertTrue(engine().getAccessoryState().isSyncedWithAccessory());
    }
}
