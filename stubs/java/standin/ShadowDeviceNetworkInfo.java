package standin;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Stand-in for the type name a device gives each network entry, behind Robolectric's NetworkInfo
 * (the host's entries carry none). getTypeName answers from the entry's type, as the framework
 * names it: "WIFI", "MOBILE", …. Given to tests through
 * {@code @Config(shadows = ShadowDeviceNetworkInfo.class)}.
 */
@Implements(NetworkInfo.class)
public class ShadowDeviceNetworkInfo extends ShadowNetworkInfo {
    @Implementation
    protected String getTypeName() {
        return ConnectivityManager.getNetworkTypeName(getType());
    }
}
