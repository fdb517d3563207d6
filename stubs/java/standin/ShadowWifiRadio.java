package standin;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the Wi-Fi radio's disconnect behind Robolectric's WifiManager (a device; the host's
 * shadow has no disconnect, and the framework's own asks an empty Wi-Fi service, which answers
 * false). disconnect ends the current connection, so the connection info no longer names a
 * network, and answers true. Given to tests through {@code @Config(shadows = ShadowWifiRadio.class)}.
 */
@Implements(WifiManager.class)
public class ShadowWifiRadio extends ShadowWifiManager {
    @Implementation
    protected boolean disconnect() {
        setConnectionInfo(null);
        return true;
    }
}
