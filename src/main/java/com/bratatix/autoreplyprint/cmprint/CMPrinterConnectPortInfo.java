/*
 * Describes a printer port to be opened, as one of five subclasses, and each subclass constructor
 * stamps its own type string into port_type. isSamePort first requires equal type strings, then
 * casts both arguments to the subclass that the type names and compares only the fields that
 * identify a port, using case-sensitive String.compareTo. All fields are public and mutable, so
 * the identity of a port can change after it is built.
 */
package com.bratatix.autoreplyprint.cmprint;

/**
 * Base type for the ports CMPrinterConnector opens. As in CMPrinterDiscoveredPortInfo, port_type
 * names the subclass that set it, and isSamePort compares the fields that identify a port of that
 * type.
 */
public class CMPrinterConnectPortInfo {
    /**
     * Returns false when either side is null or the types differ. Identity per type: COM name, USB
     * path, TCP destination IP and port, or Bluetooth address for SPP and BLE. A UDP port is never
     * opened, so it matches nothing.
     */
    public static boolean isSamePort(CMPrinterConnectPortInfo portInfo1, CMPrinterConnectPortInfo portInfo2) {
        // Both arguments need a non-null port_type, which each subclass constructor sets. The type
        // check runs before the branches, so each cast below only applies to two objects stamped
        // with the same type string.
        if(portInfo1 == null ||
                portInfo2 == null ||
                portInfo1.port_type.compareTo(portInfo2.port_type) != 0) {
            return false;
        }
        if(portInfo1.port_type.compareTo(CMPrinterConnectPortTypeCom) == 0) {
            // compareTo on the names needs both com_name values to be non-null. Names that differ
            // only in letter case count as different ports.
            return ((CMPrinterConnectComPortInfo) portInfo1).com_name.compareTo(((CMPrinterConnectComPortInfo) portInfo2).com_name) == 0;
        } else if(portInfo1.port_type.compareTo(CMPrinterConnectPortTypeUsb) == 0) {
            return ((CMPrinterConnectUsbPortInfo) portInfo1).usb_path.compareTo(((CMPrinterConnectUsbPortInfo) portInfo2).usb_path) == 0;
        } else if(portInfo1.port_type.compareTo(CMPrinterConnectPortTypeNetTcp) == 0) {
            CMPrinterConnectNetTcpPortInfo par1 = (CMPrinterConnectNetTcpPortInfo) portInfo1;
            CMPrinterConnectNetTcpPortInfo par2 = (CMPrinterConnectNetTcpPortInfo) portInfo2;
            return par1.dest_ip.compareTo(par2.dest_ip) == 0 && par1.dest_port == par2.dest_port;
        } else if(portInfo1.port_type.compareTo(CMPrinterConnectPortTypeBtSpp) == 0) {
            return ((CMPrinterConnectBtSppPortInfo) portInfo1).bluetooth_address.compareTo(((CMPrinterConnectBtSppPortInfo) portInfo2).bluetooth_address) == 0;
        } else if(portInfo1.port_type.compareTo(CMPrinterConnectPortTypeBtBle) == 0) {
            return ((CMPrinterConnectBtBlePortInfo) portInfo1).bluetooth_address.compareTo(((CMPrinterConnectBtBlePortInfo) portInfo2).bluetooth_address) == 0;
        }
        // Reached by the UDP type and by any port_type string that is not one of the constants
        // below.
        return false;
    }

    /**
     * The type strings are compared by content, so an equal string built elsewhere matches just as
     * these constants do.
     */
    public static final String CMPrinterConnectPortTypeCom = "com";
    public static final String CMPrinterConnectPortTypeUsb = "usb";
    public static final String CMPrinterConnectPortTypeNetTcp = "net-tcp";
    public static final String CMPrinterConnectPortTypeNetUdp = "net-udp";
    public static final String CMPrinterConnectPortTypeBtSpp = "bt-spp";
    public static final String CMPrinterConnectPortTypeBtBle = "bt-ble";

    public String port_type;

    /**
     * The six settings come in the same order as the parameters of AutoReplyPrint.CP_Port_OpenCom,
     * which adds only autoreplymode at the end.
     */
    public static class CMPrinterConnectComPortInfo extends CMPrinterConnectPortInfo {
        public CMPrinterConnectComPortInfo(String com_name, int com_baudrate, int com_databits, int com_parity, int com_stopbits, int com_flowcontrol) {
            this.port_type = CMPrinterConnectPortTypeCom;

            this.com_name = com_name;
            this.com_baudrate = com_baudrate;
            this.com_databits = com_databits;
            this.com_parity = com_parity;
            this.com_stopbits = com_stopbits;
            this.com_flowcontrol = com_flowcontrol;
        }

        public String com_name;
        public int com_baudrate;
        public int com_databits;
        public int com_parity;
        public int com_stopbits;
        public int com_flowcontrol;
    }

    public static class CMPrinterConnectUsbPortInfo extends CMPrinterConnectPortInfo {
        public CMPrinterConnectUsbPortInfo(String usb_path) {
            this.port_type = CMPrinterConnectPortTypeUsb;

            this.usb_path = usb_path;
        }

        public String usb_path;
    }

    public static class CMPrinterConnectNetTcpPortInfo extends CMPrinterConnectPortInfo {
        /**
         * dest_port is kept as an int, while AutoReplyPrint.CP_Port_OpenTcp takes the destination
         * port as a short.
         */
        public CMPrinterConnectNetTcpPortInfo(String local_ip, String dest_ip, int dest_port) {
            this.port_type = CMPrinterConnectPortTypeNetTcp;

            this.local_ip = local_ip;
            this.dest_ip = dest_ip;
            this.dest_port = dest_port;
        }

        public String local_ip;
        public String dest_ip;
        public int dest_port;
    }

    /**
     * Holds no address fields. Only its type string is set.
     */
    public static class CMPrinterConnectNetUdpPortInfo extends CMPrinterConnectPortInfo {
        public CMPrinterConnectNetUdpPortInfo() {
            this.port_type = CMPrinterConnectPortTypeNetUdp;
        }
    }

    /**
     * SPP and BLE each hold a single bluetooth_address but have different type strings, so an SPP
     * port and a BLE port at the same address do not match.
     */
    public static class CMPrinterConnectBtSppPortInfo extends CMPrinterConnectPortInfo {
        public CMPrinterConnectBtSppPortInfo(String bluetooth_address) {
            this.port_type = CMPrinterConnectPortTypeBtSpp;

            this.bluetooth_address = bluetooth_address;
        }

        public String bluetooth_address;
    }

    public static class CMPrinterConnectBtBlePortInfo extends CMPrinterConnectPortInfo {
        public CMPrinterConnectBtBlePortInfo(String bluetooth_address) {
            this.port_type = CMPrinterConnectPortTypeBtBle;

            this.bluetooth_address = bluetooth_address;
        }

        public String bluetooth_address;
    }
}
