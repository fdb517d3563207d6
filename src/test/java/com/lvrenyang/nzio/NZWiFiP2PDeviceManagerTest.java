/*
 * Runs NZWiFiP2PDeviceManager under Robolectric with ShadowWifiDirectRadio. Its static peers map,
 * from MAC to group owner address, decides which devices can be reached. The manager's calls are
 * static, so each test ends by disconnecting and uninitialising it, leaving nothing for the next
 * test.
 */
package com.lvrenyang.nzio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ShadowWifiDirectRadio;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiDirectRadio.class)
public class NZWiFiP2PDeviceManagerTest {
    private static final String PRINTER = "02:00:00:00:00:01";
    private static final String OTHER = "02:00:00:00:00:02";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // peers is static and shared by all tests, so it is refilled here with two reachable
        // devices.
        ShadowWifiDirectRadio.peers.clear();
        ShadowWifiDirectRadio.peers.put(PRINTER, "192.168.49.1");
        ShadowWifiDirectRadio.peers.put(OTHER, "192.168.49.2");
    }

    @After
    public void tearDown() {
        NZWiFiP2PDeviceManager.DisconnectDevice();
        NZWiFiP2PDeviceManager.UninitHandlerAndManager();
    }

    @Test
    public void connectsReusesSwitchesAndDisconnects() {
        // V3 returns the group owner address of the device it connected to.
        assertEquals("192.168.49.1", NZWiFiP2PDeviceManager.ConnectDeviceV3(PRINTER, 3000, context));
        assertTrue(NZWiFiP2PDeviceManager.IsDeviceConnected());
        // out of range now: only a kept connection still answers
        ShadowWifiDirectRadio.peers.remove(PRINTER);
        assertTrue(NZWiFiP2PDeviceManager.ConnectDeviceV2(PRINTER, 3000));
        // OTHER is still in peers, so the manager can move to it, and the group owner address
        // follows the switch.
        assertTrue(NZWiFiP2PDeviceManager.ConnectDeviceV2(OTHER, 3000));
        assertEquals("192.168.49.2", NZWiFiP2PDeviceManager.GetGroupOwnerHostAddress());
        NZWiFiP2PDeviceManager.DisconnectDevice();
        assertFalse(NZWiFiP2PDeviceManager.IsDeviceConnected());
    }

    @Test
    public void anUnknownAddressDoesNotConnect() {
        // A MAC missing from peers fails both ways, null from V3 and false from V2, and leaves
        // nothing connected.
        assertNull(NZWiFiP2PDeviceManager.ConnectDeviceV3("02:00:00:00:00:09", 300, context));
        assertFalse(NZWiFiP2PDeviceManager.ConnectDeviceV2("02:00:00:00:00:09", 300));
        assertFalse(NZWiFiP2PDeviceManager.IsDeviceConnected());
    }
}
