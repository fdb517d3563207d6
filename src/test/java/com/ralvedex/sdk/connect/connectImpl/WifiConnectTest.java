package com.ralvedex.sdk.connect.connectImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PrinterStandIn;
import standin.ShadowDeviceNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceNetworkInfo.class)
public class WifiConnectTest {
    private static PrinterStandIn printer;

    @BeforeClass
    public static void startPrinter() throws Exception {
        printer = new PrinterStandIn().start();
        // The device queries without pause, so logging every arrival would flood the output.
        printer.quiet = true;
    }

    @AfterClass
    public static void stopPrinter() throws Exception {
        printer.close();
    }

    @Test
    public void searchDeviceFindsThePrinterOnce() {
        Map<String, String> found = WifiConnect.searchDevice();
        assertEquals(1, found.size());
        assertEquals("POS-Printer", found.get("127.0.0.1"));
        // an answer without a MAC address is not counted
        printer.mac = null;
        try {
            assertEquals(0, WifiConnect.searchDevice().size());
        } finally {
            printer.mac = "00:11:22:33:44:55";
        }
    }

    @Test
    public void writesReadsAndClosesThroughTheStatusPort() throws Exception {
        printer.status = new byte[] {0x12, 0x34, 0x56, 0x78};
        WifiConnect wifi = new WifiConnect("unused", 0);
        assertEquals(1000, wifi.OpenDevice("127.0.0.1", 4000));
        // Drops bytes from earlier tests so only this query is compared.
        printer.clear();
        byte[] query = {0x00, 0x1d, 0x61, 0x0f, 0x00};
        assertEquals(3, wifi.WriteBuffer(query, 1, 3, 3000));
        byte[] status = new byte[4];
        assertEquals(4, wifi.ReadBuffer(status, 0, 4, 3000));
        assertArrayEquals(printer.status, status);
        assertArrayEquals(new byte[] {0x1d, 0x61, 0x0f}, printer.received());
        assertEquals(1000, wifi.CloseDevice());
        // Nothing listens on port 1, so opening fails with 1001.
        assertEquals(1001, new WifiConnect("unused", 0).OpenDevice("127.0.0.1", 1));
    }

    @Test
    public void readsTextUpToTheEndTag() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            WifiConnect wifi = new WifiConnect("unused", 0);
            assertEquals(1000, wifi.OpenDevice("127.0.0.1", server.getLocalPort()));
            try (Socket peer = server.accept()) {
                OutputStream out = peer.getOutputStream();
                // nothing arrives in time
                assertEquals(0, wifi.ReadBuffer(new byte[4], 0, 4, 300));
                out.write("ID:42;END;tail".getBytes());
                byte[] data = new byte[64];
                // The tagged read stops at the end of END and returns 9, the length of
                // "ID:42;END". "tail" is left unread.
                assertEquals(9, wifi.ReadBuffer(data, "ID", "END"));
                assertEquals("ID:42;END", new String(data, 0, 9));
            }
            wifi.CloseDevice();
        }
    }

    @Test
    public void wifiStateFollowsTheHost() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // the host's own entries: MOBILE connected, WIFI not
        assertFalse(WifiConnect.isWiFiActive(context));
        // Marking the host's WIFI entry connected makes isWiFiActive return true.
        shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
        assertTrue(WifiConnect.isWiFiActive(context));

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // toggleWiFi switches the WifiManager state both ways.
        WifiConnect.toggleWiFi(context, false);
        assertFalse(wifi.isWifiEnabled());
        WifiConnect.toggleWiFi(context, true);
        assertTrue(wifi.isWifiEnabled());
    }
}
