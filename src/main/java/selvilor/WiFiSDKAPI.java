/*
 * Wraps the Android WifiManager as one shared instance to scan, list, add, enable and disconnect
 * networks and to read connection details. getInstance builds it from the first Context given and
 * returns the same object afterwards. startScan refreshes the cached scan and configured-network
 * lists read by getConfiguredNetworks, getScanResults and connectConfiguredNetwork. So an index
 * passed to connectConfiguredNetwork refers to the list as of the last accepted scan. The
 * connection getters re-read the connection info on each call and return "NULL" or -1 when there
 * is none.
 */
package selvilor;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.util.List;

public class WiFiSDKAPI {

	private static final String LOG_TAG = "SNBC WifiAdmin";

	// wifi的状态
	public static final int WIFI_STATE_DISABLING = 0;
	public static final int WIFI_STATE_DISABLED = 1;
	public static final int WIFI_STATE_ENABLING = 2;
	/**
	 * isWifiEnabled compares against this value, and getWifiState passes WifiManager's code
	 * through unchanged.
	 */
	public static final int WIFI_STATE_ENABLED = 3;
	public static final int WIFI_STATE_UNKNOWN = 4;

	// 定义一个WifiManager对象
	private WifiManager mWifiManager;
	// 定义一个WifiInfo对象
	private WifiInfo mWifiInfo;
	// 扫描出的网络连接列表
	private List<ScanResult> mScanResults;
	// 网络连接列表
	private List<WifiConfiguration> mWifiConfigurations;
	// 定义一个DHCP信息对象
	private DhcpInfo mDhcpInfo;

	/**
	 * Set once by getInstance and shared by every later caller.
	 */
	private static WiFiSDKAPI mWifiAdmin = null;

	private WiFiSDKAPI(Context context) {
		// 取得WIFI服务
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// 获得WifiInfo对象
		mWifiInfo = mWifiManager.getConnectionInfo();
		// 获得DHCP信息
		mDhcpInfo = mWifiManager.getDhcpInfo();
	}

	/**
	 * The context is used only on the first call; later calls ignore it.
	 */
	public static synchronized WiFiSDKAPI getInstance(Context context) {
		if (mWifiAdmin == null)
			mWifiAdmin = new WiFiSDKAPI(context);
		return mWifiAdmin;
	}

	private boolean startScan() {
		// The scan runs asynchronously, so the lists read right after may still hold earlier
		// results.
		boolean result = mWifiManager.startScan();
		if (!result) {
			Log.e(LOG_TAG, "Fail to scan");
		} else {
			Log.e(LOG_TAG, "Success to scan");
			// 扫描到的结果
			mScanResults = mWifiManager.getScanResults();
			// 配置过的结果
			mWifiConfigurations = mWifiManager.getConfiguredNetworks();
		}
		return result;
	}

	/**
	 * 添加指定网络
	 * 
	 * @param wcg
	 * @return
	 */
	public boolean addNetwork(WifiConfiguration wcg) {
		boolean result = false;
		// If addNetwork returns -1, enableNetwork is still called with it; exceptions are logged
		// and leave the result false.
		int wcgID = -1;
		try {
			wcgID = mWifiManager.addNetwork(wcg);
			Log.e("addNetwork wifiConfigID ", wcgID + "");
			result = mWifiManager.enableNetwork(wcgID, true);
			Log.e("addNetwork result", result + "");
		} catch (Exception e) {
			Log.e(LOG_TAG, "addNetwork failed", e);
		}
		return result;
	}

	/**
	 * 连接指定Id的网络（通过configuredNetworkList index）
	 * 
	 * @param index
	 * @return
	 */
	public boolean connectConfiguredNetwork(int index) {
		boolean result = false;
		// A negative index is not rejected; it throws inside the try, is logged and gives false.
		if (mWifiConfigurations != null && mWifiConfigurations.size() > 0) {
			// Only the upper bound is checked; an index equal to the size is refused with false.
			if (index >= mWifiConfigurations.size()) {
				Log.e(LOG_TAG, "参数 id超出了网络连接列表的长度");
				return false;
			}

			try {
				result = mWifiManager.enableNetwork(
						mWifiConfigurations.get(index).networkId, true);
			} catch (Exception e) {
				Log.e(LOG_TAG, "connectConfiguredNetwork failed", e);
			}
		}
		return result;
	}

	/**
	 * 断开指定ID的网络
	 * 
	 * @param netId
	 */
	public boolean disconnectWifi(int netId) {
		boolean result = false;
		// 然后是否需要保存配置信息,这里没有保存
		result = mWifiManager.disableNetwork(netId);
		if (result) {
			result = mWifiManager.disconnect();
		}
		return result;
	}

	// 得到BSSID值
	public String getBSSID() {
		// getConnectionInfo refreshes mWifiInfo, so the BSSID is read from the fresh object.
		return getConnectionInfo() == null ? "NULL" : mWifiInfo.getBSSID();
	}

	// 得到配置好的网络连接
	public List<WifiConfiguration> getConfiguredNetworks() {
		// If the scan request is refused, the list cached by an earlier scan, or null, is
		// returned.
		startScan();
		return mWifiConfigurations;
	}

	// 得到连接信息
	public WifiInfo getConnectionInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		return mWifiInfo;
	}

	// 得到DHCP分配的IP地址
	public String getDhcpIPAddress() {
		mDhcpInfo = mWifiManager.getDhcpInfo();
		// The DHCP address is an int, which formatIpAddress renders as dotted text.
		return mDhcpInfo == null ? "NULL" : Formatter
				.formatIpAddress(mDhcpInfo.ipAddress);
	}

	// 得到IP地址
	public String getIPAddress() {
		return getConnectionInfo() == null ? "NULL" : Formatter
				.formatIpAddress(mWifiInfo.getIpAddress());
	}

	// 得到连接的物理地址
	public String getMacAddress() {
		return getConnectionInfo() == null ? "NULL" : mWifiInfo.getMacAddress();
	}

	// 得到连接的ID
	public int getNetworkId() {
		return getConnectionInfo() == null ? -1 : mWifiInfo.getNetworkId();
	}

	// 得到wifi列表
	public List<ScanResult> getScanResults() {
		// Unlike getConfiguredNetworks, a refused scan gives null here instead of the cached list.
		if (startScan())
			return mScanResults;
		else
			return null;
	}

	// 判断Wifi的状态
	public int getWifiState() {
		return mWifiManager.getWifiState();
	}

	// 检查wifi是否enable
	public boolean isWifiEnabled() {
		return (getWifiState() == WIFI_STATE_ENABLED);
	}

	public boolean setWifiEnabled(boolean enabled) {
		boolean result = false;

		// Returns whether WifiManager accepted the request, not the state reached.
		result = mWifiManager.setWifiEnabled(enabled);
		return result;
	}
}
