package POSAPI;

import selvilor.SearchPortInfo;

/**
 * The transport that POSCommand writes to and reads from. A transport overrides what it offers;
 * the rest answers as a failed call does: 1001 where a status is returned, 0 where a count is.
 */
public abstract class POSInterfaceAPI {

	public int OpenDevice() {
		return 1001;
	}

	public int OpenDevice(int vendorId, int productId) {
		return 1001;
	}

	public int OpenDevice(String ip, int port) {
		return 1001;
	}

	public abstract int CloseDevice();

	public abstract int WriteBuffer(byte[] buffer, int offset, int len, int timeout);

	public abstract int ReadBuffer(byte[] buffer, int offset, int len, int timeout);

	public int ReadBuffer(byte[] buffer, int offset, int len, int timeout, int port) {
		return 0;
	}

	public int ReadBuffer(byte[] buffer, String tagName, String endTagName) {
		return 0;
	}

	/**
	 * Returns a count, so a transport without search reports that no printer was found.
	 */
	public int WIFISearchPort(SearchPortInfo[] info, int maxnum) {
		return 0;
	}

	/**
	 * Where the printer search is sent: the environment variable POS_SEARCH_ADDRESS when set,
	 * else the limited broadcast address.
	 */
	protected static String searchAddress() {
		// Only an unset variable falls back to broadcast; a variable set to an empty string is
		// returned as it is.
		String address = System.getenv("POS_SEARCH_ADDRESS");
		return address != null ? address : "255.255.255.255";
	}
}
