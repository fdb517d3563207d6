/*
 * Tests WiFiSDKAPI under Robolectric with ShadowWifiRadio against a shadowed WifiManager. The test
 * gives it a connection with known IP, MAC and BSSID and one scan result. It then checks that the
 * getters report these, and that a network can be added, connected by its index in the configured
 * list, disconnected by network id, and that Wi-Fi can be switched off and on.
 */
package selvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.ShadowWifiRadio;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiRadio.class)
public class WiFiSDKAPITest {

    @Test
    public void scansConfiguresConnectsAndReportsTheConnection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // These connection details are what the getters must report back.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf(info).setBSSID("02:aa:bb:cc:dd:ee");
        shadowOf(wifi).setConnectionInfo(info);
        // One scan result whose BSSID equals the connected BSSID.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Shop", "02:aa:bb:cc:dd:ee", "[WPA2-PSK]", -40, 2412)));

        WiFiSDKAPI api = WiFiSDKAPI.getInstance(context);
        assertEquals("192.168.1.20", api.getIPAddress());
        assertEquals("02:11:22:33:44:55", api.getMacAddress());
        assertEquals("02:aa:bb:cc:dd:ee", api.getBSSID());
        assertEquals("Shop", api.getScanResults().get(0).SSID);
        WifiConfiguration shop = new WifiConfiguration();
        // Android stores an SSID in quotes, so the quotes are part of the value.
        shop.SSID = "\"Shop\"";
        assertTrue(api.addNetwork(shop));
        List<WifiConfiguration> configured = api.getConfiguredNetworks();
        assertEquals(1, configured.size());
        int id = configured.get(0).networkId;
        // The argument is a position in the configured list, not a network id. Index 0 enables
        // that network, and index 1 is out of range and fails.
        assertTrue(api.connectConfiguredNetwork(0));
        assertTrue(shadowOf(wifi).isNetworkEnabled(id));
        assertFalse(api.connectConfiguredNetwork(1));
        // disconnectWifi takes the network id. Afterwards the network is disabled, the BSSID is
        // null and the IP reads 0.0.0.0.
        assertTrue(api.disconnectWifi(id));
        assertFalse(shadowOf(wifi).isNetworkEnabled(id));
        assertNull(api.getBSSID());
        assertEquals("0.0.0.0", api.getIPAddress());
        // Each switch returns true, and isWifiEnabled follows it.
        assertTrue(api.setWifiEnabled(false));
        assertFalse(api.isWifiEnabled());
        assertTrue(api.setWifiEnabled(true));
        assertTrue(api.isWifiEnabled());
    }
}
