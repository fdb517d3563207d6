/*
 * Describes a discovered printer port as a base record of display name, address and type string,
 * with one subclass per transport that holds its own key fields. isSamePort decides identity by
 * comparing the type strings first, then casting both objects to the subclass for that type and
 * comparing its key fields. indexOfPort uses isSamePort for a linear search of a list. Each
 * subclass constructor fills the shared fields from its own arguments, so the type string is what
 * ties an object to its subclass.
 */
package com.bratatix.autoreplyprint.cmprint;

import java.util.List;

public class CMPrinterDiscoveredPortInfo {
    /**
     * Returns the index of the first entry that matches port by isSamePort, or -1 when none does,
     * which includes an empty list and a null port.
     */
    public static int indexOfPort(List<CMPrinterDiscoveredPortInfo> portList, CMPrinterDiscoveredPortInfo port) {
        for (int i=0; i<portList.size(); i++) {
            CMPrinterDiscoveredPortInfo p = portList.get(i);
            if(CMPrinterDiscoveredPortInfo.isSamePort(p, port)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns false if either side is null or the type strings differ. Keys per type: COM name,
     * USB path and Bluetooth address; for network, MAC, IP and name must all match, and local_ip
     * is ignored. Example: two network entries with the same MAC and IP but different names are
     * different ports.
     */
    public static boolean isSamePort(CMPrinterDiscoveredPortInfo portInfo1, CMPrinterDiscoveredPortInfo portInfo2) {
        if(portInfo1 == null ||
                portInfo2 == null ||
                portInfo1.port_type.compareTo(portInfo2.port_type) != 0) {
            return false;
        }
        // The casts below rely on port_type matching the subclass, which the subclass constructors
        // set; an unmatched type string falls through to false.
        if(portInfo1.port_type.compareTo(CMPrinterDiscoveredComPortInfo.CMPrinterDiscoveredPortTypeCom) == 0) {
            CMPrinterDiscoveredComPortInfo par1 = (CMPrinterDiscoveredComPortInfo) portInfo1;
            CMPrinterDiscoveredComPortInfo par2 = (CMPrinterDiscoveredComPortInfo) portInfo2;
            if(par1.com_name.compareTo(par2.com_name) == 0) {
                return true;
            }
        } else if(portInfo1.port_type.compareTo(CMPrinterDiscoveredUsbPortInfo.CMPrinterDiscoveredPortTypeUsb) == 0) {
            CMPrinterDiscoveredUsbPortInfo par1 = (CMPrinterDiscoveredUsbPortInfo) portInfo1;
            CMPrinterDiscoveredUsbPortInfo par2 = (CMPrinterDiscoveredUsbPortInfo) portInfo2;
            if(par1.usb_path.compareTo(par2.usb_path) == 0) {
                return true;
            }
        } else if(portInfo1.port_type.compareTo(CMPrinterDiscoveredNetPortInfo.CMPrinterDiscoveredPortTypeNet) == 0) {
            CMPrinterDiscoveredNetPortInfo par1 = (CMPrinterDiscoveredNetPortInfo) portInfo1;
            CMPrinterDiscoveredNetPortInfo par2 = (CMPrinterDiscoveredNetPortInfo) portInfo2;
            if(par1.discovered_mac.compareTo(par2.discovered_mac) == 0 &&
                    par1.discovered_ip.compareTo(par2.discovered_ip) == 0 &&
                    par1.discovered_name.compareTo(par2.discovered_name) == 0) {
                return true;
            }
        } else if(portInfo1.port_type.compareTo(CMPrinterDiscoveredBtSppPortInfo.CMPrinterDiscoveredPortTypeBtSpp) == 0) {
            CMPrinterDiscoveredBtSppPortInfo par1 = (CMPrinterDiscoveredBtSppPortInfo) portInfo1;
            CMPrinterDiscoveredBtSppPortInfo par2 = (CMPrinterDiscoveredBtSppPortInfo) portInfo2;
            if(par1.bluetooth_address.compareTo(par2.bluetooth_address) == 0) {
                return true;
            }
        } else if(portInfo1.port_type.compareTo(CMPrinterDiscoveredBtBlePortInfo.CMPrinterDiscoveredPortTypeBtBle) == 0) {
            CMPrinterDiscoveredBtBlePortInfo par1 = (CMPrinterDiscoveredBtBlePortInfo) portInfo1;
            CMPrinterDiscoveredBtBlePortInfo par2 = (CMPrinterDiscoveredBtBlePortInfo) portInfo2;
            if(par1.bluetooth_address.compareTo(par2.bluetooth_address) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type strings that isSamePort compares; each subclass stores one of them in port_type.
     */
    public static final String CMPrinterDiscoveredPortTypeCom = "com";
    public static final String CMPrinterDiscoveredPortTypeUsb = "usb";
    public static final String CMPrinterDiscoveredPortTypeNet = "net";
    public static final String CMPrinterDiscoveredPortTypeBtSpp = "bt-spp";
    public static final String CMPrinterDiscoveredPortTypeBtBle = "bt-ble";

    /**
     * Shared display fields filled by each subclass constructor: port_name is a fixed label or the
     * device name, and port_address is the transport's key.
     */
    public String port_name;
    public String port_address;
    public String port_type;

    public static class CMPrinterDiscoveredComPortInfo extends CMPrinterDiscoveredPortInfo {
        public CMPrinterDiscoveredComPortInfo(String com_name) {
            // COM and USB ports get a fixed label, and the COM name also serves as the address.
            this.port_name = "COM";
            this.port_address = com_name;
            this.port_type = CMPrinterDiscoveredPortTypeCom;

            this.com_name = com_name;
        }

        public String com_name;
    }

    public static class CMPrinterDiscoveredUsbPortInfo extends CMPrinterDiscoveredPortInfo {
        public CMPrinterDiscoveredUsbPortInfo(String usb_path) {
            this.port_name = "USB";
            this.port_address = usb_path;
            this.port_type = CMPrinterDiscoveredPortTypeUsb;

            this.usb_path = usb_path;
        }
        public String usb_path;
    }

    public static class CMPrinterDiscoveredNetPortInfo extends CMPrinterDiscoveredPortInfo {
        public CMPrinterDiscoveredNetPortInfo(String local_ip, String discovered_mac, String discovered_ip, String discovered_name) {
            // Network ports show the discovered name and IP; local_ip is kept but is not part of
            // identity.
            this.port_name = discovered_name;
            this.port_address = discovered_ip;
            this.port_type = CMPrinterDiscoveredPortTypeNet;

            this.local_ip = local_ip;
            this.discovered_mac = discovered_mac;
            this.discovered_ip = discovered_ip;
            this.discovered_name = discovered_name;
        }

        public String local_ip;
        public String discovered_mac;
        public String discovered_ip;
        public String discovered_name;
    }

    public static class CMPrinterDiscoveredBtSppPortInfo extends CMPrinterDiscoveredPortInfo {
        public CMPrinterDiscoveredBtSppPortInfo(String bluetooth_name, String bluetooth_address) {
            // SPP and BLE fill the same fields and differ only in port_type, so the same address
            // under the two types is not the same port.
            this.port_name = bluetooth_name;
            this.port_address = bluetooth_address;
            this.port_type = CMPrinterDiscoveredPortTypeBtSpp;

            this.bluetooth_name = bluetooth_name;
            this.bluetooth_address = bluetooth_address;
        }

        public String bluetooth_name;
        public String bluetooth_address;
    }

    public static class CMPrinterDiscoveredBtBlePortInfo extends CMPrinterDiscoveredPortInfo {
        public CMPrinterDiscoveredBtBlePortInfo(String bluetooth_name, String bluetooth_address) {
            this.port_name = bluetooth_name;
            this.port_address = bluetooth_address;
            this.port_type = CMPrinterDiscoveredPortTypeBtBle;

            this.bluetooth_name = bluetooth_name;
            this.bluetooth_address = bluetooth_address;
        }

        public String bluetooth_name;
        public String bluetooth_address;
    }
}
