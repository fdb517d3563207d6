package standin;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Stand-in for the Wi-Fi Direct radio behind Robolectric's WifiP2pManager (a device; the host's
 * shadow lacks discoverPeers, requestPeers and cancelConnect, and its connect and removeGroup never
 * form or remove a group). The peers nearby are the ones a test puts in {@link #peers}: MAC address
 * to the IP address the peer has as group owner. connect to a known peer forms a group with it as
 * owner; to an unknown one it fails. Callbacks arrive on the channel's looper. Given to tests
 * through {@code @Config(shadows = ShadowWifiDirectRadio.class)}.
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiDirectRadio extends ShadowWifiP2pManager {
    /** The peers in range: MAC address to group owner IP address. */
    public static final Map<String, String> peers = new ConcurrentHashMap<String, String>();
    private static Handler handler;

    @Implementation
    @Override
    protected Channel initialize(Context context, Looper looper, ChannelListener listener) {
        handler = new Handler(looper);
        return super.initialize(context, looper, listener);
    }

    @Implementation
    protected void discoverPeers(Channel channel, ActionListener listener) {
        // Always succeeds at once, where the framework may report a failure such as BUSY.
        handler.post(listener::onSuccess);
    }

    @Implementation
    protected void cancelConnect(Channel channel, ActionListener listener) {
        handler.post(listener::onSuccess);
    }

    @Implementation
    protected void requestPeers(Channel channel, PeerListListener listener) {
        ArrayList<WifiP2pDevice> devices = new ArrayList<WifiP2pDevice>();
        for (String mac : peers.keySet()) {
            // Each device carries only its MAC address, where the framework's peers also carry a
            // name and status.
            devices.add(device(mac));
        }
        WifiP2pDeviceList list = new WifiP2pDeviceList(devices);
        handler.post(() -> listener.onPeersAvailable(list));
    }

    @Implementation
    @Override
    protected void connect(Channel channel, WifiP2pConfig config, ActionListener listener) {
        String ownerIp = peers.get(config.deviceAddress);
        if (ownerIp == null) {
            setNextActionFailure(WifiP2pManager.ERROR);
        } else {
            WifiP2pInfo info = new WifiP2pInfo();
            info.groupFormed = true;
            try {
                info.groupOwnerAddress = InetAddress.getByName(ownerIp);
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(ownerIp, e);
            }
            WifiP2pGroup group = new WifiP2pGroup();
            group.setOwner(device(config.deviceAddress));
            setConnectionInfo(channel, info);
            setGroupInfo(channel, group);
        }
        super.connect(channel, config, listener);
    }

    @Implementation
    @Override
    protected void removeGroup(Channel channel, ActionListener listener) {
        setConnectionInfo(channel, new WifiP2pInfo());
        setGroupInfo(channel, null);
        super.removeGroup(channel, listener);
    }

    private static WifiP2pDevice device(String mac) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = mac;
        return device;
    }
}
