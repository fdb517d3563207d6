/*
 * Runs a background loop that reports printers found over USB, network and Bluetooth to one
 * listener until stopped. Each pass lists USB devices inline, then starts network and Bluetooth
 * scans on their own threads unless one is still marked running, and then sleeps 100 ms.
 * stopDiscover sets the loop flag and writes 1 into both native cancel flags. The inDiscover,
 * inNetEnum and inBtEnum flags stop a new loop or scan from starting while one is marked running.
 */
package com.bratatix.autoreplyprint.cmprint;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public class CMPrinterDiscover {
    private static final String TAG = "CMPrinterDiscover";

    public volatile boolean inDiscover = false;
    public volatile boolean cancelDiscover = false;

    private boolean         inNetEnum = false;
    /**
     * Shared with the native scan by reference; stopDiscover writes 1 into it and each new scan
     * resets it to 0.
     */
    private IntByReference  cancelNetEnum = new IntByReference(0);
    private boolean         inBtEnum = false;
    private IntByReference  cancelBtEnum = new IntByReference(0);

    public interface OnPrinterDiscoveredListener {
        void onPrinterDiscovered(CMPrinterDiscoveredPortInfo portInfo);
    }

    /**
     * Only one listener of each kind is held; a setter replaces the old one, and null turns those
     * calls off.
     */
    private OnPrinterDiscoveredListener onPrinterDiscoveredListener = null;

    public interface OnPrinterDiscoverThreadListener {
        void onPrinterDiscoverThreadStarted();
        void onPrinterDiscoverThreadFinished();
    }

    private OnPrinterDiscoverThreadListener onPrinterDiscoverThreadListener = null;

    public boolean isDiscovering() {
        return inDiscover;
    }

    public void setOnPrinterDiscoverThreadListener(OnPrinterDiscoverThreadListener onPrinterDiscoverThreadListener) {
        this.onPrinterDiscoverThreadListener = onPrinterDiscoverThreadListener;
    }

    public void setOnPrinterDiscoveredListener(OnPrinterDiscoveredListener onPrinterDiscoveredListener) {
        this.onPrinterDiscoveredListener = onPrinterDiscoveredListener;
    }

    private void onPrinterDiscoverThreadStarted() {
        if(onPrinterDiscoverThreadListener != null) {
            onPrinterDiscoverThreadListener.onPrinterDiscoverThreadStarted();
        }
    }

    private void onPrinterDiscoverThreadFinished() {
        if(onPrinterDiscoverThreadListener != null) {
            onPrinterDiscoverThreadListener.onPrinterDiscoverThreadFinished();
        }
    }

    /**
     * Called from the loop thread for USB and from the scan threads for network and Bluetooth, so
     * a listener is called on several threads.
     */
    private void onPrinterDiscovered(CMPrinterDiscoveredPortInfo portInfo) {
        if(onPrinterDiscoveredListener != null) {
            onPrinterDiscoveredListener.onPrinterDiscovered(portInfo);
        }
    }

    /**
     * A second call while the loop is running is ignored.
     */
    public void startDiscover() {
        if (inDiscover)
        {
            return;
        }
        inDiscover = true;
        cancelDiscover = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                CMPrinterDiscover.this.onPrinterDiscoverThreadStarted();
                while (!CMPrinterDiscover.this.cancelDiscover)
                {
                    try {
                        CMPrinterDiscover.this.enumUsbPrinter();
                        CMPrinterDiscover.this.enumNetPrinter();
                        CMPrinterDiscover.this.enumBtPrinter();
                        Thread.sleep(100);
                    }catch (Throwable t) {
                        t.printStackTrace();
                        try { Thread.sleep(100); } catch (InterruptedException e) { }
                    }
                }
                // The loop does not wait for the scan threads, so onPrinterDiscoverThreadFinished
                // can fire while a network or Bluetooth scan has not yet returned.
                inDiscover = false;
                CMPrinterDiscover.this.onPrinterDiscoverThreadFinished();
            }
        }).start();
    }

    public void stopDiscover() {
        cancelDiscover = true;
        cancelNetEnum.setValue(1);
        cancelBtEnum.setValue(1);
    }

    private void enumNetPrinter() {
        if(inNetEnum) {
            return;
        }
        inNetEnum = true;
        cancelNetEnum.setValue(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AutoReplyPrint.CP_OnNetPrinterDiscovered_Callback callback = new AutoReplyPrint.CP_OnNetPrinterDiscovered_Callback() {
                    @Override
                    public void CP_OnNetPrinterDiscovered(String local_ip, String discovered_mac, String discovered_ip, String discovered_name, Pointer userdata) {
                        onPrinterDiscovered(new CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo(local_ip, discovered_mac, discovered_ip, discovered_name));
                    }
                };
                // Blocks until the native scan returns, passing 12 * 1000 = 12000 as its first
                // argument, then clears inNetEnum so a later pass can start a fresh scan.
                AutoReplyPrint.INSTANCE.CP_Port_EnumNetPrinter(12 * 1000, cancelNetEnum, callback, null);
                inNetEnum = false;
            }
        }).start();
    }

    /**
     * Runs inline on every pass, so each attached USB path is reported again about every 100 ms;
     * CMPrinterDiscoveredPortInfo.indexOfPort can match the repeats. A null result reports
     * nothing.
     */
    private void enumUsbPrinter() {
        String[] paths = AutoReplyPrint.CP_Port_EnumUsb_Helper.EnumUsb();
        if(paths != null)
        {
            for (String path : paths)
            {
                onPrinterDiscovered(new CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredUsbPortInfo(path));
            }
        }
    }

    private void enumBtPrinter() {
        if(inBtEnum) {
            return;
        }
        inBtEnum = true;
        cancelBtEnum.setValue(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AutoReplyPrint.CP_OnBluetoothDeviceDiscovered_Callback callback = new AutoReplyPrint.CP_OnBluetoothDeviceDiscovered_Callback() {
                    @Override
                    public void CP_OnBluetoothDeviceDiscovered(String name, String address, Pointer userdata) {
                        // This scan wraps every Bluetooth result as SPP port info, never as BLE.
                        onPrinterDiscovered(new CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredBtSppPortInfo(name, address));
                    }
                };
                AutoReplyPrint.INSTANCE.CP_Port_EnumBtDevice(12 * 1000, cancelBtEnum, callback, null);
                inBtEnum = false;
            }
        }).start();
    }
}
