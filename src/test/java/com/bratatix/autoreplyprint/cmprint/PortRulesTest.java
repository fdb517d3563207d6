/*
 * Pins two rules that need no device. isSamePort compares discovered ports by type and then by
 * each type's identity fields, and indexOfPort searches a list with it. CMPrinterRTStatus turns a
 * 32-bit status value into four bytes and named flags. The expected values double as worked
 * examples of both.
 */
package com.bratatix.autoreplyprint.cmprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredBtBlePortInfo;
import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredBtSppPortInfo;
import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredComPortInfo;
import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo;
import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredUsbPortInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PortRulesTest {

    @Test
    public void discoveredPortsAreTheSameByTheirTypesIdentity() {
        // COM ports are the same when their paths match.
        assertTrue(CMPrinterDiscoveredPortInfo.isSamePort(new CMPrinterDiscoveredComPortInfo("/dev/ttyS0"), new CMPrinterDiscoveredComPortInfo("/dev/ttyS0")));
        assertFalse(CMPrinterDiscoveredPortInfo.isSamePort(new CMPrinterDiscoveredComPortInfo("/dev/ttyS0"), new CMPrinterDiscoveredComPortInfo("/dev/ttyS1")));
        // Equal paths of different types are different ports.
        assertFalse(CMPrinterDiscoveredPortInfo.isSamePort(new CMPrinterDiscoveredComPortInfo("/dev/usb/lp0"), new CMPrinterDiscoveredUsbPortInfo("/dev/usb/lp0")));
        assertTrue(CMPrinterDiscoveredPortInfo.isSamePort(new CMPrinterDiscoveredUsbPortInfo("/dev/usb/lp0"), new CMPrinterDiscoveredUsbPortInfo("/dev/usb/lp0")));
        // the local address plays no part; a new IP or name is a new port
        assertTrue(CMPrinterDiscoveredPortInfo.isSamePort(new CMPrinterDiscoveredNetPortInfo("10.0.0.2", "m", "ip", "n"), new CMPrinterDiscoveredNetPortInfo("10.0.0.3", "m", "ip", "n")));
        // Network ports differ when the IP or the name differs.
        assertFalse(CMPrinterDiscoveredPortInfo.isSamePort(new CMPrinterDiscoveredNetPortInfo("", "m", "ip", "n"), new CMPrinterDiscoveredNetPortInfo("", "m", "ip2", "n")));
        assertFalse(CMPrinterDiscoveredPortInfo.isSamePort(new CMPrinterDiscoveredNetPortInfo("", "m", "ip", "n"), new CMPrinterDiscoveredNetPortInfo("", "m", "ip", "n2")));
        // Bluetooth ports match on address alone; a different name still gives the same port. SPP
        // and BLE with equal fields are still different.
        assertTrue(CMPrinterDiscoveredPortInfo.isSamePort(new CMPrinterDiscoveredBtSppPortInfo("a", "AA:BB"), new CMPrinterDiscoveredBtSppPortInfo("b", "AA:BB")));
        assertFalse(CMPrinterDiscoveredPortInfo.isSamePort(new CMPrinterDiscoveredBtSppPortInfo("a", "AA:BB"), new CMPrinterDiscoveredBtBlePortInfo("a", "AA:BB")));
        assertTrue(CMPrinterDiscoveredPortInfo.isSamePort(new CMPrinterDiscoveredBtBlePortInfo("a", "AA:BB"), new CMPrinterDiscoveredBtBlePortInfo("b", "AA:BB")));
        // null never matches.
        assertFalse(CMPrinterDiscoveredPortInfo.isSamePort(null, new CMPrinterDiscoveredUsbPortInfo("/dev/usb/lp0")));
        CMPrinterDiscoveredPortInfo unknown = new CMPrinterDiscoveredPortInfo();
        unknown.port_type = "other";
        // A type outside the known ones matches nothing, not even the same object.
        assertFalse(CMPrinterDiscoveredPortInfo.isSamePort(unknown, unknown));

        List<CMPrinterDiscoveredPortInfo> list = Arrays.asList(new CMPrinterDiscoveredUsbPortInfo("/dev/usb/lp0"), new CMPrinterDiscoveredUsbPortInfo("/dev/usb/lp1"));
        // indexOfPort gives the position of the match, 1 here, or -1 when there is none.
        assertEquals(1, CMPrinterDiscoveredPortInfo.indexOfPort(list, new CMPrinterDiscoveredUsbPortInfo("/dev/usb/lp1")));
        assertEquals(-1, CMPrinterDiscoveredPortInfo.indexOfPort(list, new CMPrinterDiscoveredUsbPortInfo("/dev/usb/lp2")));
    }

    @Test
    public void realTimeStatusFlagsComeFromTheirBytes() {
        // The value is read as four bytes, low byte first. Bit 2 of byte 0 set means the drawer is
        // closed, so the value 0 reports DRAWER_OPENED.
        CMPrinterRTStatus ready = new CMPrinterRTStatus(0x00000004L);
        assertFalse(ready.DRAWER_OPENED());
        assertFalse(ready.OFFLINE() || ready.NOPAPER() || ready.COVERUP() || ready.ERROR_OCCURED());
        assertTrue(new CMPrinterRTStatus(0).DRAWER_OPENED());
        // Byte 0 bit 3 means OFFLINE. In byte 1, bit 3 is FEED_PRESSED, bit 2 COVERUP, bit 6
        // ERROR_OCCURED and bit 5 NOPAPER.
        assertTrue(new CMPrinterRTStatus(0x08L).OFFLINE());
        assertTrue(new CMPrinterRTStatus(0x0800L).FEED_PRESSED());
        assertTrue(new CMPrinterRTStatus(0x0400L).COVERUP());
        assertTrue(new CMPrinterRTStatus(0x4000L).ERROR_OCCURED());
        assertTrue(new CMPrinterRTStatus(0x2000L).NOPAPER());
        // Byte 3 reports NOPAPER only with both 0x20 and 0x40 set. 0x20 alone is not enough.
        assertTrue(new CMPrinterRTStatus(0x60000000L).NOPAPER());
        assertFalse(new CMPrinterRTStatus(0x20000000L).NOPAPER());
        // In byte 2, bit 3 is CUTTER_ERROR, bit 5 UNRECOVERABLE_ERROR and bit 6
        // DEGREE_OR_VOLTAGE_OVERRANGE. In byte 3, bit 3 is PAPER_NEAREND and bit 2 PAPER_TAKEOUT.
        assertTrue(new CMPrinterRTStatus(0x080000L).CUTTER_ERROR());
        assertTrue(new CMPrinterRTStatus(0x200000L).UNRECOVERABLE_ERROR());
        assertTrue(new CMPrinterRTStatus(0x400000L).DEGREE_OR_VOLTAGE_OVERRANGE());
        assertTrue(new CMPrinterRTStatus(0x08000000L).PAPER_NEAREND());
        assertTrue(new CMPrinterRTStatus(0x04000000L).PAPER_TAKEOUT());
        // toString prints the bytes low first and then tags. For 0x12345678 only COVERUP is
        // tagged.
        assertEquals("RTStatus: 78 56 34 12 [COVERUP]", new CMPrinterRTStatus(0x12345678L).toString());
        // 0x08082000 gives bytes 00 20 08 08. Byte 1 0x20 is NOPAPER, byte 2 0x08 CUTTER_ERROR and
        // byte 3 0x08 PAPER_NEAREND.
        assertEquals("RTStatus: 00 20 08 08 [CUTTER_ERROR][NOPAPER][PAPER_NEAREND]", new CMPrinterRTStatus(0x08082000L).toString());
    }
}
