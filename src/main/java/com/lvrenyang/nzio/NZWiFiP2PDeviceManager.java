/*
 * Turns Android Wi-Fi Direct's callback-based WifiP2pManager into blocking static calls that
 * connect to or disconnect from a peer by its device address. InitHandlerAndManager must run
 * first. It starts a looper thread whose Handler hosts the P2P Channel, so every listener below
 * runs on that thread and writes its answer into a shared volatile field plus an update counter.
 * Each WifiP2pManager_ method snapshots a counter, issues its request, then polls every
 * millisecond until the counter moves, 10 seconds pass, or the handler, managers or Wi-Fi state
 * stop being valid. ConnectDevice chains these steps, and all errors are caught and logged, so
 * callers see only false or null.
 */
package com.lvrenyang.nzio;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NZWiFiP2PDeviceManager {

    private static final String TAG = "NZWiFiP2PDeviceManager";

    /**
     * Bound to the looper of the thread started by CreateHandler, and null means not initialized.
     * The Channel delivers its callbacks on this looper, so the blocking waits below must run on
     * some other thread or the counters never move.
     */
    private static Handler mHandler;

    /**
     * IsManagerValid requires all three of these to be non-null; CreateManager sets them and
     * DestoryManager clears them.
     */
    private static WifiManager mWifiManager;
    private static WifiP2pManager mWifiP2pManager;
    private static Channel mChannel;

    /**
     * Guards InitHandlerAndManager and UninitHandlerAndManager so that two concurrent callers
     * cannot both see no handler and each start a looper thread.
     */
    private static Lock mInitLocker = new ReentrantLock();

    /**
     * Latest connection info and a counter bumped after it is stored. Waiters compare the counter
     * with a snapshot, not the info itself, so an answer identical to the previous one still
     * counts as new. Because the value is written before the volatile count, a reader that sees
     * the higher count also sees that value.
     */
    private static volatile WifiP2pInfo mWifiP2pInfo = null;
    private static volatile int mWifiP2pInfoUpdatedCount = 0;

    /**
     * Same value-then-counter pattern for group info, filled by mGroupInfoListener.
     */
    private static volatile WifiP2pGroup mWifiP2pGroup = null;
    private static volatile int mWifiP2pGroupUpdatedCount = 0;

    /**
     * Same pattern for the peer list, which may be an empty collection when the framework knows no
     * peers.
     */
    private static volatile Collection<WifiP2pDevice> mWifiP2pDeviceList = null;
    private static volatile int mWifiP2pDeviceListUpdatedCount = 0;

    /**
     * Outcome and completion count of each asynchronous action. The result flag is written before
     * the count in the same callback, so a waiter that sees the count rise reads the matching
     * result.
     */
    private static volatile int mDiscoverPeersActionCallbackCount = 0;
    private static volatile boolean mDiscoverPeersActionCallbackResult = false;

    private static volatile int mConnectActionCallbackCount = 0;
    private static volatile boolean mConnectActionCallbackResult = false;

    private static volatile int mCancelConnectActionCallbackCount = 0;
    private static volatile boolean mCancelConnectActionCallbackResult = false;

    private static volatile int mRemoveGroupActionCallbackCount = 0;
    private static volatile boolean mRemoveGroupActionCallbackResult = false;

    /**
     * Only logs. No field is cleared here, so IsManagerValid keeps reporting true after the
     * channel is lost.
     */
    private static ChannelListener mChannelListener = new ChannelListener() {
        @Override
        public void onChannelDisconnected() {
            Log.i(TAG, "onChannelDisconnected");
        }
    };

    /**
     * Runs on the handler's looper thread; storing before incrementing is what lets
     * WifiP2pManager_RequestConnectionInfo read the info as soon as it sees the count change.
     */
    private static ConnectionInfoListener mConnectionInfoListener = new ConnectionInfoListener() {
        @Override
        public void onConnectionInfoAvailable(WifiP2pInfo info) {
            mWifiP2pInfo = info;
            mWifiP2pInfoUpdatedCount++;
        }
    };

    private static GroupInfoListener mGroupInfoListener = new GroupInfoListener() {
        @Override
        public void onGroupInfoAvailable(WifiP2pGroup group) {
            mWifiP2pGroup = group;
            mWifiP2pGroupUpdatedCount++;
        }
    };

    /**
     * Keeps only the device collection from the list, which IsPeerRequested then searches by
     * address.
     */
    private static PeerListListener mPeerListListener = new PeerListListener() {
        @Override
        public void onPeersAvailable(WifiP2pDeviceList peerList) {
            mWifiP2pDeviceList = peerList.getDeviceList();
            mWifiP2pDeviceListUpdatedCount++;
        }
    };

    /**
     * Success means the framework accepted the discovery request, not that any peer was found;
     * ConnectDevice judges discovery by polling the peer list instead.
     */
    private static ActionListener mDiscoverPeersActionListener = new ActionListener() {
        @Override
        public void onSuccess() {
            mDiscoverPeersActionCallbackResult = true;
            mDiscoverPeersActionCallbackCount++;
            Log.i(TAG, "Start Discover Peers");
        }

        @Override
        public void onFailure(int reason) {
            mDiscoverPeersActionCallbackResult = false;
            mDiscoverPeersActionCallbackCount++;
            Log.i(TAG, "Failed To Start Discover Peers reasonCode:" + reason);
        }
    };

    /**
     * Success means only that connection setup was started; ConnectDevice learns whether a group
     * actually formed from WaitConnectionConnected.
     */
    private static ActionListener mConnectActionListener = new ActionListener() {
        @Override
        public void onSuccess() {
            mConnectActionCallbackResult = true;
            mConnectActionCallbackCount++;
            Log.i(TAG, "Start Connect");
        }

        @Override
        public void onFailure(int reason) {
            mConnectActionCallbackResult = false;
            mConnectActionCallbackCount++;
            Log.i(TAG, "Failed To Start Connect reasonCode:" + reason);
        }
    };

    /**
     * Counterpart for cancelConnect, used by DisconnectDevice before it removes the group.
     */
    private static ActionListener mCancelConnectActionListener = new ActionListener() {

        @Override
        public void onSuccess() {
            mCancelConnectActionCallbackResult = true;
            mCancelConnectActionCallbackCount++;
            Log.i(TAG, "Start Cancel Connect");
        }

        @Override
        public void onFailure(int reason) {
            mCancelConnectActionCallbackResult = false;
            mCancelConnectActionCallbackCount++;
            Log.i(TAG, "Failed To Start Cancel Connect reasonCode:" + reason);
        }

    };

    /**
     * Counterpart for removeGroup, the call that tears down a formed group.
     */
    private static ActionListener mRemoveGroupActionListener = new ActionListener() {

        @Override
        public void onSuccess() {
            mRemoveGroupActionCallbackResult = true;
            mRemoveGroupActionCallbackCount++;
            Log.i(TAG, "Start Disconnect");
        }

        @Override
        public void onFailure(int reason) {
            mRemoveGroupActionCallbackResult = false;
            mRemoveGroupActionCallbackCount++;
            Log.i(TAG, "Failed To Start Disconnect reasonCode:" + reason);
        }

    };

    /**
     * Needs InitHandlerAndManager first, or it throws at once and returns false. The timeout is in
     * milliseconds and is used twice, once for finding the peer and once for group formation,
     * while each framework request can add its own 10-second limit. With timeout 5000, the total
     * can be about 5 s of peer polling, up to 10 s for the connect callback, then up to 5 s
     * waiting for a group. Every failure becomes a logged exception and a false result.
     */
    public static boolean ConnectDevice(String deviceAddress, int timeout) {
        boolean result = false;

        try {

            if (!IsHandlerValid())
                throw new Exception("Invalid Handler");

            if (!IsManagerValid())
                throw new Exception("Invalid Manager");

            // EnableWiFi can return without Wi-Fi being on (for example, while the state is still
            // enabling), so the state is checked again right after.
            if (!IsWiFiEnabled()) {
                EnableWiFi();
            }

            if (!IsWiFiEnabled())
                throw new Exception("WiFi Not Enabled");

            // Refuses whenever any group is formed, even with the same device; ConnectDeviceV2
            // sorts that case out before calling here.
            if (IsConnectionConnected())
                throw new Exception("Connection Already Connected");

            // Skips discovery when the framework's current peer list already holds the address.
            // The discoverPeers result is not checked; only whether the address shows up within
            // the timeout decides success.
            if (!IsPeerRequested(deviceAddress)) {
                WifiP2pManager_DiscoverPeers();
                if (!WaitPeerRequested(deviceAddress, timeout)) {
                    throw new Exception("Unable To Request Peer " + deviceAddress);
                }
            }

            // Returns once the framework reports whether setup started; group negotiation
            // continues asynchronously afterwards.
            if (!WifiP2pManager_Connect(deviceAddress)) {
                throw new Exception("Failed To Connect " + deviceAddress);
            }

            if (!WaitConnectionConnected(timeout)) {
                throw new Exception("Connect Timeout " + deviceAddress);
            }

            // Queries the connection info again rather than trusting the wait's result.
            result = IsConnectionConnected();

            Log.i(TAG, result ? "Connected To " + deviceAddress : "Unable To Connect " + deviceAddress);

            // Only refreshes the cached group info; the returned group is not used here.
            WifiP2pManager_RequestGroupInfo();

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns true without reconnecting when a group already exists and the address is its owner
     * or one of its clients. Otherwise it disconnects first, because ConnectDevice rejects any
     * existing group. If the group is still formed after DisconnectDevice's 2-second wait,
     * ConnectDevice returns false.
     */
    public static boolean ConnectDeviceV2(String deviceAddress, int timeout) {
        if (IsDeviceConnected()) {
            if (IsGroupOwnerDevice(deviceAddress)) {
                Log.i(TAG, "Alerady Be Group Owner Device " + deviceAddress);
                return true;
            }
            if (IsGroupClientDevice(deviceAddress)) {
                Log.i(TAG, "Alerady Be Group Client Device " + deviceAddress);
                return true;
            }
            Log.i(TAG, "Alerady Connected To Other Device. Disconnect First.");
            DisconnectDevice();
        }
        return ConnectDevice(deviceAddress, timeout);
    }

    /**
     * The returned address comes from fresh connection info, not from the connect result. It is
     * the group owner's IP text when a group is formed and null otherwise, including when
     * initialization failed.
     */
    public static String ConnectDeviceV3(String deviceAddress, int timeout, Context context) {
        InitHandlerAndManager(context);
        ConnectDeviceV2(deviceAddress, timeout);
        return GetGroupOwnerHostAddress();
    }

    /**
     * Looper.prepare must precede new Handler() on the new thread so the handler binds to that
     * thread's looper. Looper.loop then blocks, keeping the thread alive until DestoryHandler
     * quits it. The caller polls every millisecond for up to 10000 ms until mHandler appears. When
     * a handler already exists, the thrown exception is caught and the method still returns true.
     */
    private static boolean CreateHandler() {
        try {
            if (mHandler != null) {
                throw new Exception("handle alerady exist");
            }

            new Thread(new Runnable() {

                @Override
                public void run() {
                    Looper.prepare();
                    mHandler = new Handler();
                    Looper.loop();
                }
            }).start();
            // wait for the looper thread to create the handler
            long tick = System.currentTimeMillis();
            while (true) {
                if ((System.currentTimeMillis() - tick < 10000) && mHandler == null) {
                    Thread.sleep(1);
                } else {
                    break;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return IsHandlerValid();
    }

    /**
     * Must run after CreateHandler, because the channel is bound to mHandler's looper. If mHandler
     * is null, the NullPointerException is caught and the method returns false. Using the
     * application context ties the services and channel to the application rather than to the
     * caller's context.
     */
    private static boolean CreateManager(Context context) {
        try {
            mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiP2pManager = (WifiP2pManager) context.getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
            mChannel = mWifiP2pManager.initialize(context.getApplicationContext(), mHandler.getLooper(), mChannelListener);
            Log.i(TAG, "Init Success. mWifiManager:" + mWifiManager + " mWifiP2pManager:" + mWifiP2pManager + " mChannel:" + mChannel);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return IsManagerValid();
    }

    /**
     * Quitting the looper lets Looper.loop return, so the thread from CreateHandler ends. mHandler
     * is cleared even if quit threw.
     */
    private static void DestoryHandler() {
        if (mHandler != null) {
            try {
                mHandler.getLooper().quit();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mHandler = null;
        }
    }

    /**
     * Only drops the references, after which IsManagerValid is false and any running wait loop
     * exits on its next check.
     */
    private static void DestoryManager() {

        try {
            mWifiManager = null;
            mWifiP2pManager = null;
            mChannel = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any connection still being negotiated, then removes a formed group, then waits up to
     * 2000 ms for the connection info to show no group. Neither the action results nor the wait
     * result reach the caller. Before initialization, both actions return false at once and the
     * wait's only connection query comes back null.
     */
    public static void DisconnectDevice() {
        try {
            WifiP2pManager_CancelConnect();
            WifiP2pManager_Disconnect();

            WaitConnectionDisconnected(2000);

            Log.i(TAG, "Disconnected");

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls setWifiEnabled only when the state is neither enabled nor enabling. It then waits up
     * to 20000 ms, leaving as soon as the state is enabled or as soon as it is neither enabled nor
     * enabling. If Wi-Fi was already enabling on entry, nothing is waited for and the result is
     * false, so ConnectDevice then throws "WiFi Not Enabled".
     */
    private static boolean EnableWiFi() {

        try {
            if (!IsWiFiEnabled() && !IsWiFiEnabling())
                if (mWifiManager.setWifiEnabled(true)) {
                    long tick = System.currentTimeMillis();
                    while (true) {
                        if (System.currentTimeMillis() - tick < 20000 && (IsWiFiEnabled() || IsWiFiEnabling())) {
                            if (IsWiFiEnabled())
                                break;
                            Thread.sleep(1);
                        } else {
                            break;
                        }
                    }
                }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return IsWiFiEnabled();
    }

    /**
     * Returns the owner's IP text from a fresh request, or null when no group is formed, the
     * request timed out, or the manager was never initialized.
     */
    public static String GetGroupOwnerHostAddress() {
        String Host = null;
        try {
            WifiP2pInfo info = WifiP2pManager_RequestConnectionInfo();
            if (info != null && info.groupFormed && info.groupOwnerAddress != null) {
                Host = info.groupOwnerAddress.getHostAddress();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Host;
    }

    /**
     * Creates the handler before the manager, because CreateManager needs the handler's looper. It
     * can be called repeatedly; parts that already exist are kept. Returns true only when both
     * parts are valid afterwards.
     */
    public static boolean InitHandlerAndManager(Context context) {

        mInitLocker.lock();

        if (!IsHandlerValid())
            CreateHandler();

        if (!IsManagerValid())
            CreateManager(context);

        mInitLocker.unlock();

        return IsHandlerValid() && IsManagerValid();
    }

    /**
     * Counts as connected only when a group is formed and the owner's address is known. Each call
     * is a fresh blocking request that can take up to 10 s.
     */
    private static boolean IsConnectionConnected() {
        boolean result = false;

        try {
            WifiP2pInfo info = WifiP2pManager_RequestConnectionInfo();

            if (info != null && info.groupFormed && info.groupOwnerAddress != null) {
                result = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean IsDeviceConnected() {
        return IsConnectionConnected();
    }

    /**
     * Compares the address exactly and case-sensitively with each client's deviceAddress from a
     * fresh group query. A null or empty address, no group, or a failed query gives false.
     */
    private static boolean IsGroupClientDevice(String deviceAddress) {

        boolean isGroupClient = false;

        try {
            WifiP2pGroup group = WifiP2pManager_RequestGroupInfo();
            if (group != null) {
                Collection<WifiP2pDevice> clients = group.getClientList();
                if (clients != null) {
                    for (WifiP2pDevice wifiP2pDevice : clients) {
                        if (null != deviceAddress &&
                                !deviceAddress.isEmpty() &&
                                deviceAddress.equals(wifiP2pDevice.deviceAddress)) {
                            isGroupClient = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return isGroupClient;
    }

    /**
     * Same exact comparison against the group owner; a group without an owner, or a null or empty
     * address, gives false.
     */
    private static boolean IsGroupOwnerDevice(String deviceAddress) {

        boolean isGroupOwner = false;

        try {
            WifiP2pGroup group = WifiP2pManager_RequestGroupInfo();
            if (group != null) {
                WifiP2pDevice wifiP2pDevice = group.getOwner();
                if (null != wifiP2pDevice &&
                        null != deviceAddress &&
                        !deviceAddress.isEmpty() &&
                        deviceAddress.equals(wifiP2pDevice.deviceAddress)) {
                    isGroupOwner = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return isGroupOwner;
    }

    private static boolean IsHandlerValid() {
        return mHandler != null;
    }

    private static boolean IsManagerValid() {
        return mWifiManager != null && mWifiP2pManager != null && mChannel != null;
    }

    /**
     * Asks the framework for the peers it already knows. This does not start discovery, which is
     * why ConnectDevice calls WifiP2pManager_DiscoverPeers before polling here.
     */
    private static boolean IsPeerRequested(String deviceAddress) {
        boolean requested = false;

        try {
            Collection<WifiP2pDevice> peerList = WifiP2pManager_RequestPeers();

            if (peerList != null) {

                for (WifiP2pDevice wifiP2pDevice : peerList) {
                    if (null != deviceAddress &&
                            !deviceAddress.isEmpty() &&
                            deviceAddress.equals(wifiP2pDevice.deviceAddress)) {
                        requested = true;
                        break;
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return requested;
    }

    /**
     * Before initialization mWifiManager is null, so getWifiState throws; the exception is caught
     * and the result is false.
     */
    private static boolean IsWiFiEnabled() {

        try {
            if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports only the transitional enabling state; EnableWiFi treats it as "keep waiting".
     */
    private static boolean IsWiFiEnabling() {

        try {
            if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the managers before quitting the handler, so wait loops on other threads see
     * IsManagerValid turn false and stop. The handler's callbacks then stop arriving.
     */
    public static void UninitHandlerAndManager() {

        mInitLocker.lock();

        DestoryManager();

        DestoryHandler();

        mInitLocker.unlock();
    }

    /**
     * The timeout is in milliseconds. A value of zero or less skips the loop and gives false. Each
     * iteration's connection query can itself block up to 10 s, so the real wait can exceed the
     * timeout. It stops early if the handler, managers or Wi-Fi become invalid.
     */
    private static boolean WaitConnectionConnected(int timeout) {
        boolean result = false;

        try {
            if (IsHandlerValid() && IsManagerValid() && IsWiFiEnabled()) {

                long tick = System.currentTimeMillis();

                while (System.currentTimeMillis() - tick < timeout) {

                    if (IsConnectionConnected()) {
                        result = true;
                        break;
                    } else {
                        if (!IsHandlerValid() || !IsManagerValid() || !IsWiFiEnabled()) {
                            break;
                        }

                        Thread.sleep(1);
                    }

                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * When no group exists on entry, it skips the loop and returns true from one more query. The
     * final answer comes from a fresh query, not from how the loop ended.
     */
    private static boolean WaitConnectionDisconnected(int timeout) {

        if (IsConnectionConnected()) {

            try {
                long tick = System.currentTimeMillis();

                while (System.currentTimeMillis() - tick < timeout) {

                    if (!IsConnectionConnected()) {
                        break;
                    } else {
                        if (!IsHandlerValid() || !IsManagerValid() || !IsWiFiEnabled()) {
                            break;
                        }

                        Thread.sleep(1);
                    }

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return !IsConnectionConnected();
    }

    /**
     * Polls the known peer list for the address until it appears, the timeout in milliseconds
     * passes, or the handler, managers or Wi-Fi become invalid.
     */
    private static boolean WaitPeerRequested(String deviceAddress, int timeout) {
        boolean result = false;

        try {
            if (IsHandlerValid() && IsManagerValid() && IsWiFiEnabled()) {

                long tick = System.currentTimeMillis();

                while (System.currentTimeMillis() - tick < timeout) {

                    if (IsPeerRequested(deviceAddress)) {
                        result = true;
                        break;
                    } else {
                        if (!IsHandlerValid() || !IsManagerValid() || !IsWiFiEnabled()) {
                            break;
                        }

                        Thread.sleep(1);
                    }

                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Every WifiP2pManager_ method is static synchronized and so shares the class lock, meaning
     * only one request waits at a time. The listeners take no lock, so a waiter holding it never
     * blocks its callback. The snapshot is taken before the call so that even a fast callback is
     * seen. For example, count 3 is saved, the callback makes it 4, and 4 > 3 ends the wait.
     */
    private static synchronized boolean WifiP2pManager_CancelConnect() {
        boolean result = false;

        try {
            if (IsHandlerValid() && IsManagerValid() && IsWiFiEnabled()) {

                // the listener bumps the counter when the asynchronous request completes
                int oldCallbackCount = mCancelConnectActionCallbackCount;
                mWifiP2pManager.cancelConnect(mChannel, mCancelConnectActionListener);
                long tick = System.currentTimeMillis();

                while (true) {
                    if (System.currentTimeMillis() - tick < 10000) {
                        if (mCancelConnectActionCallbackCount > oldCallbackCount) {
                            result = mCancelConnectActionCallbackResult;
                            break;
                        } else {
                            if (!IsHandlerValid() || !IsManagerValid() || !IsWiFiEnabled()) {
                                break;
                            }

                            Thread.sleep(1);
                        }
                    } else {
                        break;
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The config sets only the target address; every other connection parameter keeps
     * WifiP2pConfig's defaults.
     */
    private static synchronized boolean WifiP2pManager_Connect(String deviceAddress) {
        boolean result = false;

        try {
            if (IsHandlerValid() && IsManagerValid() && IsWiFiEnabled()) {

                WifiP2pConfig wifiP2pConfig = new WifiP2pConfig();
                wifiP2pConfig.deviceAddress = deviceAddress;

                int oldCallbackCount = mConnectActionCallbackCount;
                mWifiP2pManager.connect(mChannel, wifiP2pConfig, mConnectActionListener);
                long tick = System.currentTimeMillis();

                while (true) {
                    if (System.currentTimeMillis() - tick < 10000) {
                        if (mConnectActionCallbackCount > oldCallbackCount) {
                            result = mConnectActionCallbackResult;
                            break;
                        } else {
                            if (!IsHandlerValid() || !IsManagerValid() || !IsWiFiEnabled()) {
                                break;
                            }

                            Thread.sleep(1);
                        }
                    } else {
                        break;
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the framework to remove the current group and waits up to 10 s for the outcome.
     */
    private static synchronized boolean WifiP2pManager_Disconnect() {
        boolean result = false;

        try {
            if (IsHandlerValid() && IsManagerValid() && IsWiFiEnabled()) {

                int oldCallbackCount = mRemoveGroupActionCallbackCount;
                mWifiP2pManager.removeGroup(mChannel, mRemoveGroupActionListener);
                long tick = System.currentTimeMillis();

                while (true) {
                    if (System.currentTimeMillis() - tick < 10000) {
                        if (mRemoveGroupActionCallbackCount > oldCallbackCount) {
                            result = mRemoveGroupActionCallbackResult;
                            break;
                        } else {
                            if (!IsHandlerValid() || !IsManagerValid() || !IsWiFiEnabled()) {
                                break;
                            }

                            Thread.sleep(1);
                        }
                    } else {
                        break;
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Waits only for the framework to accept the discovery request; the found peers are read later
     * through WifiP2pManager_RequestPeers.
     */
    private static synchronized boolean WifiP2pManager_DiscoverPeers() {
        boolean result = false;

        try {
            if (IsHandlerValid() && IsManagerValid() && IsWiFiEnabled()) {
                int oldCallbackCount = mDiscoverPeersActionCallbackCount;
                mWifiP2pManager.discoverPeers(mChannel, mDiscoverPeersActionListener);
                long tick = System.currentTimeMillis();

                while (true) {
                    if (System.currentTimeMillis() - tick < 10000) {
                        if (mDiscoverPeersActionCallbackCount > oldCallbackCount) {
                            result = mDiscoverPeersActionCallbackResult;
                            break;
                        } else {
                            if (!IsHandlerValid() || !IsManagerValid() || !IsWiFiEnabled()) {
                                break;
                            }

                            Thread.sleep(1);
                        }
                    } else {
                        break;
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the info stored by this request's callback, or null on a 10-second timeout, invalid
     * state, or exception. Callers must treat null as "not connected".
     */
    private static synchronized WifiP2pInfo WifiP2pManager_RequestConnectionInfo() {
        WifiP2pInfo wifiP2pInfo = null;

        try {

            if (IsHandlerValid() && IsManagerValid() && IsWiFiEnabled()) {
                int oldCallbackCount = mWifiP2pInfoUpdatedCount;
                mWifiP2pManager.requestConnectionInfo(mChannel, mConnectionInfoListener);
                long tick = System.currentTimeMillis();

                while (true) {
                    if (System.currentTimeMillis() - tick < 10000) {
                        if (mWifiP2pInfoUpdatedCount > oldCallbackCount) {
                            wifiP2pInfo = mWifiP2pInfo;
                            break;
                        } else {
                            if (!IsHandlerValid() || !IsManagerValid() || !IsWiFiEnabled()) {
                                break;
                            }

                            Thread.sleep(1);
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return wifiP2pInfo;
    }

    /**
     * Returns the group from this request's callback. It can be null when no group exists or on a
     * timeout, so both IsGroup checks test for null.
     */
    private static synchronized WifiP2pGroup WifiP2pManager_RequestGroupInfo() {

        WifiP2pGroup wifiP2pGroup = null;

        try {

            if (IsHandlerValid() && IsManagerValid() && IsWiFiEnabled()) {
                int oldCallbackCount = mWifiP2pGroupUpdatedCount;
                mWifiP2pManager.requestGroupInfo(mChannel, mGroupInfoListener);
                long tick = System.currentTimeMillis();

                while (true) {
                    if (System.currentTimeMillis() - tick < 10000) {
                        if (mWifiP2pGroupUpdatedCount > oldCallbackCount) {
                            wifiP2pGroup = mWifiP2pGroup;
                            break;
                        } else {
                            if (!IsHandlerValid() || !IsManagerValid() || !IsWiFiEnabled()) {
                                break;
                            }

                            Thread.sleep(1);
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return wifiP2pGroup;
    }

    /**
     * Returns the framework's current peer collection, or null on a timeout or invalid state,
     * which IsPeerRequested treats as "not found".
     */
    private static synchronized Collection<WifiP2pDevice> WifiP2pManager_RequestPeers() {
        Collection<WifiP2pDevice> peerList = null;

        try {

            if (IsHandlerValid() && IsManagerValid() && IsWiFiEnabled()) {
                int oldCallbackCount = mWifiP2pDeviceListUpdatedCount;
                mWifiP2pManager.requestPeers(mChannel, mPeerListListener);
                long tick = System.currentTimeMillis();

                while (true) {
                    if (System.currentTimeMillis() - tick < 10000) {
                        if (mWifiP2pDeviceListUpdatedCount > oldCallbackCount) {
                            peerList = mWifiP2pDeviceList;
                            break;
                        } else {
                            if (!IsHandlerValid() || !IsManagerValid() || !IsWiFiEnabled()) {
                                break;
                            }

                            Thread.sleep(1);
                        }
                    } else {
                        break;
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return peerList;
    }
}
