/*
 * Drives a USB printer through Android's UsbManager: it finds an attached device, asks for
 * permission with a broadcast, opens a connection and moves bytes over bulk endpoints of interface
 * 0. The constructor and OpenDevice() stop scanning at the first device whose vendor id is one of
 * two fixed values, while OpenDevice(int, int) matches both vendor and product id. The fields
 * device, des_dev, connection and request_flag are shared by all methods. des_dev is the device
 * the connection was opened on, and reads and writes return 0 until both des_dev and connection
 * are set. The permission receiver replaces device with the device named in its broadcast. Calls
 * go OpenDevice, then ReadBuffer and WriteBuffer, then CloseDevice.
 */
package POSAPI;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class POSUSBAPI extends POSInterfaceAPI{
	public static final int POS_SUCCESS = 1000;
	public static final int ERR_PROCESSING = 1001;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Largest block WriteBuffer hands to one bulk transfer; longer writes are split into blocks of
	 * this size.
	 */
	public static final int WRITEBYTEMAX = 4096;
	private static final String LOG_TAG = "PRINTER_POS";
	
    public UsbManager mUsbManager;
    private Context mActivity;
    private PendingIntent mPermissionIntent;
    private boolean mPermissionRequestPending;
	
	public POSUSBAPI(Context context)
    {
        mActivity = context;
        
        mUsbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
    	while(deviceIterator.hasNext())
    	{
    		// device keeps whichever device the scan stopped on, and OpenDevice() reuses it
    		// without scanning again.
    		device = deviceIterator.next();
    		if((device.getVendorId() == 0x154F)|| (device.getVendorId() == 0x03F0))
    			break;
    	}
    }
	
	private UsbDevice device = null;
	private UsbDevice des_dev = null;
	private UsbDeviceConnection connection = null;
	public UsbAccessory mAccessory;
	/**
	 * Stays false after a permission request until an open fails, so requestPermission is not
	 * repeated for a device already asked about.
	 */
	private boolean request_flag = true;
    
	@Override
	public int CloseDevice()
	{
		// The receiver is unregistered only when a connection exists; with no connection the call
		// still reports success.
		if(connection != null)
		{	
			connection.close();
			connection = null;
			mActivity.unregisterReceiver(mUsbReceiver);
		}
		return POS_SUCCESS;
	}
    //重载 OpenDevice
	@Override
	public int OpenDevice()
    {
		Iterator<UsbDevice> deviceIterator;
		Map<String, UsbDevice> deviceList;
    	// Scans only while nothing is known yet: no device, no device to open, and no request
    	// made.
    	if (device == null && request_flag && des_dev == null)
    	{
    		mUsbManager = (UsbManager)mActivity.getSystemService(Context.USB_SERVICE);
            deviceList = mUsbManager.getDeviceList();
            deviceIterator = deviceList.values().iterator();
        	while(deviceIterator.hasNext())
        	{
        		device = deviceIterator.next();
        		if((device.getVendorId() == 0x154F) || device.getVendorId() == 0x03F0)
        			break;
        	}
        	// device is still null here only if the device list was empty.
        	if (device == null)
        		return ERR_PROCESSING;
    	}

        mPermissionIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // A receiver is registered on every call. A failed call unregisters it again, and
        // CloseDevice unregisters it when a connection is open.
        mActivity.registerReceiver(mUsbReceiver, filter);
        if (request_flag)   //为了保证只向usbmanager请求一次权限
        {
	        if(device != null)
	        {
	        	// des_dev is the device every later open, read and write uses.
	        	des_dev = device;	  
	        	mUsbManager.requestPermission(des_dev, mPermissionIntent);
	        	request_flag = false;
	        }
        }
        if ( des_dev != null)
        {
        	// The connection is opened right after the request, without waiting for the permission
        	// broadcast.
        	connection = mUsbManager.openDevice(des_dev);
        }
        else
        {
        	// With no device to open, request_flag is set again so the next call rescans and asks
        	// again.
        	mActivity.unregisterReceiver(mUsbReceiver);
        	request_flag = true;
        	return ERR_PROCESSING;
        }
        if (connection == null)
        {
            mActivity.unregisterReceiver(mUsbReceiver);
            // A failed open clears des_dev and request_flag, so the next call starts over with a
            // new permission request.
            des_dev = null;
            request_flag = true;
            return ERR_PROCESSING;
        }
        return POS_SUCCESS;
    }

	// Opens the first attached device matching the given vendor and product id
	@Override
	public int OpenDevice(int vendorId, int productId)
    {
		mUsbManager = (UsbManager)mActivity.getSystemService(Context.USB_SERVICE);
		Map<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		boolean found = false;
		while(deviceIterator.hasNext())
		{
			device = deviceIterator.next();
			if((device.getVendorId() == vendorId) && (device.getProductId() == productId))
			{
				found = true;
				break;
			}
		}
		// found guards against using the last listed device when nothing matched.
		if (device != null && found)
		{
			mPermissionIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent(ACTION_USB_PERMISSION), 0);
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			mActivity.registerReceiver(mUsbReceiver, filter);
			des_dev = device;
			// Unlike OpenDevice(), this asks for permission on every call.
			mUsbManager.requestPermission(des_dev, mPermissionIntent);
			if (des_dev != null)
			{
				connection = mUsbManager.openDevice(des_dev);
				if (connection != null)
				{
					return POS_SUCCESS;
				}
				// device keeps the matched device after a failure; only des_dev is cleared.
				mActivity.unregisterReceiver(mUsbReceiver);
				des_dev = null;
			}
		}
		return ERR_PROCESSING;
    }

	/**
	 * Static entry point that lets the anonymous receiver set the private device field.
	 */
	public static void setDevice(POSUSBAPI api, UsbDevice dev)
	{
		api.device = dev;
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (ACTION_USB_PERMISSION.equals(action)) {
	            synchronized (this) {
	                UsbDevice tempdev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	                // Overwrites device with the device the permission broadcast names.
	                POSUSBAPI.setDevice(POSUSBAPI.this , tempdev);
	                intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
	                setPermissionRequestPending(POSUSBAPI.this, false);
	            }
	        }
	        else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action))
	        {
	        	UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
	            if (accessory != null)
	            {
	                accessory.equals(mAccessory);
	            }
	        }
	    }
	};
	
    public static void setPermissionRequestPending(POSUSBAPI posusbapi, boolean value)
    {
    	posusbapi.mPermissionRequestPending = value;
    }
  
	@Override
	public int ReadBuffer(byte[] intermediate ,int offset, int len,int timeout) {		
		int receivelen = 0;
		byte[] receivechar;
		if (des_dev != null) {
			if (connection != null) {
				UsbInterface intf = des_dev.getInterface(0);
				// Reads from endpoint index 2 of interface 0; claiming with force set detaches any
				// kernel driver bound to the interface.
				UsbEndpoint epIn = intf.getEndpoint(2);
				connection.claimInterface(intf, true);
				
				// The transfer lands at the start of this scratch buffer and is then copied to
				// intermediate at offset.
				receivechar = new byte[intermediate.length];
				receivelen = connection.bulkTransfer(epIn, receivechar, len, timeout);
				
				if(receivelen>0) {
					if(offset < 0 || offset >= intermediate.length) {
						return 0;
					}
					// Clips to the room after offset: with a 10-byte buffer, offset 6 and 8 bytes
					// received, only 4 bytes go to indices 6 to 9.
					receivelen = Math.min(receivelen, intermediate.length - offset);
					for(int i = offset; i < (offset+receivelen); i++){
						intermediate[i] = receivechar[i-offset];
					}
				} else {
					return 0;
				}
			}
		}
		
		return receivelen;
	}
	
	@Override
	public int ReadBuffer(byte[] intermediate, int offset, int len, int timeout, int port) {
		int receivelen = 0;
		byte[] receivechar;
		// port is used directly as the endpoint index and must be 1 or 2; any other value returns
		// 0.
		if ((des_dev != null) && (connection != null) && (port > 0) && (port < 3)) {
			UsbInterface intf = des_dev.getInterface(0);
			UsbEndpoint epIn = intf.getEndpoint(port);
			connection.claimInterface(intf, true);
			receivechar = new byte[intermediate.length];
			if(port != 0x01) {
				// For endpoint 2 a first transfer runs and its count is dropped; only the second
				// transfer's bytes and count are kept.
				connection.bulkTransfer(epIn, receivechar, len, timeout);
			}
			receivelen = connection.bulkTransfer(epIn, receivechar, len, timeout);
			if(receivelen>0) {
				if(offset < 0 || offset >= intermediate.length) {
					return 0;
				}
				receivelen = Math.min(receivelen, intermediate.length - offset);
				for(int i = offset; i < (offset+receivelen); i++){
					intermediate[i] = receivechar[i-offset];
				}
			} else {
				return 0;
			}
		}
		
		return receivelen;
	}
	
	@Override
	public int WriteBuffer(byte[] intermediate, int offset, int len, int timeout) {
		if(des_dev != null) {
			if(connection != null) {
				// Null data, a non-positive length or a negative offset returns 0 without touching
				// the device.
				if((intermediate != null) && (len > 0) && (offset >= 0)) {
					UsbInterface intf = des_dev.getInterface(0);
					// Writes always go to endpoint index 0 of interface 0.
					UsbEndpoint epOut = intf.getEndpoint(0);
					connection.claimInterface(intf, true);
					long TimeStart;
					long TimeEnd;
					TimeStart = System.currentTimeMillis();
					// The deadline is checked only before each full block, and each transfer also
					// gets the whole timeout.
					TimeEnd = TimeStart + timeout;
					byte temp[]=new byte[len];
					Arrays.fill(temp, (byte)0);
					if (offset+len <= intermediate.length) {
						System.arraycopy(intermediate, offset, temp, 0, len);
					} else {
						return 0;
					}
					if(len > WRITEBYTEMAX){
						byte bytes[] = new byte[WRITEBYTEMAX];
						Arrays.fill(bytes, (byte)0);
						// For len 10000: num is 2, totallen is 8192 and last is 1808, so two full
						// blocks and one 1808-byte tail are sent.
						int num = len/WRITEBYTEMAX;
						int totallen = WRITEBYTEMAX*num;
						int last = len - totallen;
						for(int i = 0; i < num; i++){
							TimeStart = System.currentTimeMillis();
							if(TimeStart > TimeEnd){
								// The return value counts only bytes in blocks that were fully
								// written.
								return WRITEBYTEMAX*i;
							}
							System.arraycopy(temp, WRITEBYTEMAX*i, bytes, 0, WRITEBYTEMAX);
							int actWriteLen = connection.bulkTransfer(epOut, bytes, WRITEBYTEMAX, timeout);
							if(actWriteLen != WRITEBYTEMAX){
								return WRITEBYTEMAX*i;
							}
						}
						if(last != 0) {
							byte lastbytes[] = new byte[last];
							for (int i = 0 ; i<last; i++){
								lastbytes[i] = temp[totallen+i];
							}
							int actWriteLen = connection.bulkTransfer(epOut, lastbytes, last, timeout);
							if(actWriteLen != last){
								// A short final write returns the bytes sent in whole chunks.
								return totallen;
							}
						}
						return len;
					} else {
						// A write of at most one block that is short or fails falls through and
						// returns 0.
						int actWriteLen = connection.bulkTransfer(epOut, temp, len, timeout);
						if(actWriteLen == len){
							return len;
						}
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Formats each byte as two lowercase hex digits after a space, so {0x0A, 0xFF} gives " 0a ff"
	 * and an empty array gives "".
	 */
	public String byte2hex(byte[] buffer){
		String h = "";
		for(int i = 0; i < buffer.length; i++){
			String temp = Integer.toHexString(buffer[i] & 0xFF);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			h = h + " "+ temp;
		}
		return h;	
	}	

}
