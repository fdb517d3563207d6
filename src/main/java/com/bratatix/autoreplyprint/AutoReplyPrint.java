package com.bratatix.autoreplyprint;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.List;

/**
 * JNA binding to the native port library "autoreplyprint": port open and close, the port-closed
 * event, and printer enumeration. A port handle is an opaque Pointer, NULL when an open fails.
 */
public interface AutoReplyPrint extends Library {

    /**
     * Loading happens when the interface is first initialised. If the native library cannot be
     * found, that first use fails with an error instead of handing back null handles.
     */
    AutoReplyPrint INSTANCE = Native.load("autoreplyprint", AutoReplyPrint.class);

    interface CP_OnPortClosedEvent_Callback extends Callback {
        void CP_OnPortClosedEvent(Pointer port_handle, Pointer userdata);
    }

    interface CP_OnNetPrinterDiscovered_Callback extends Callback {
        void CP_OnNetPrinterDiscovered(String local_ip, String discovered_mac, String discovered_ip, String discovered_name, Pointer userdata);
    }

    interface CP_OnBluetoothDeviceDiscovered_Callback extends Callback {
        void CP_OnBluetoothDeviceDiscovered(String name, String address, Pointer userdata);
    }

    /**
     * JNA frees a callback once its Java object is garbage collected, so a listener passed here
     * has to stay referenced until it is removed.
     */
    boolean CP_Port_AddOnPortClosedEvent(CP_OnPortClosedEvent_Callback callback, Pointer userdata);

    boolean CP_Port_RemoveOnPortClosedEvent(CP_OnPortClosedEvent_Callback callback);

    Pointer CP_Port_OpenCom(String name, int baudrate, int databits, int parity, int stopbits, int flowcontrol, int autoreplymode);

    Pointer CP_Port_OpenUsb(String path, int autoreplymode);

    /**
     * A Java short is signed, so ports above 32767 must be cast and arrive as negative values.
     */
    Pointer CP_Port_OpenTcp(String local_ip, String dest_ip, short dest_port, int timeout, int autoreplymode);

    Pointer CP_Port_OpenBtSpp(String address, int autoreplymode);

    Pointer CP_Port_OpenBtBle(String address, int autoreplymode);

    boolean CP_Port_Close(Pointer handle);

    /**
     * Writes the USB printer paths into buffer, each ended by a 0 byte, and returns the byte count
     * they need.
     */
    int CP_Port_EnumUsb(byte[] buffer, int length);

    void CP_Port_EnumNetPrinter(int timeout, IntByReference cancel, CP_OnNetPrinterDiscovered_Callback callback, Pointer userdata);

    void CP_Port_EnumBtDevice(int timeout, IntByReference cancel, CP_OnBluetoothDeviceDiscovered_Callback callback, Pointer userdata);

    class CP_Port_EnumUsb_Helper {
        /**
         * The USB printer paths from one enumeration; paths past the 64 KiB buffer are left out.
         */
        public static String[] EnumUsb() {
            byte[] buffer = new byte[64 * 1024];
            // The native return is the byte count needed, which can exceed the buffer; clamping
            // keeps the scan inside it. A negative return gives no paths.
            int length = Math.min(INSTANCE.CP_Port_EnumUsb(buffer, buffer.length), buffer.length);
            List<String> paths = new ArrayList<String>();
            int start = 0;
            for (int i = 0; i < length; i++) {
                // Only a 0 byte ends a path. A path cut off at the buffer end without its
                // terminator is dropped, and two adjacent 0 bytes add an empty string.
                if (buffer[i] == 0) {
                    // Decodes with the platform default charset.
                    paths.add(new String(buffer, start, i - start));
                    start = i + 1;
                }
            }
            return paths.toArray(new String[0]);
        }
    }
}
