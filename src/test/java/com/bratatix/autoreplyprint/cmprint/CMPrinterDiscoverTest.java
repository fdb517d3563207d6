/*
 * Runs CMPrinterDiscover with a PrinterStandIn answering UDP search queries and two empty files as
 * USB printers. The listeners collect found ports and count down latches for the discovery
 * thread's start and finish. The test expects both kinds of port before stopping, and then a
 * finished thread.
 */
package com.bratatix.autoreplyprint.cmprint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo;
import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredUsbPortInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.PrinterStandIn;

public class CMPrinterDiscoverTest {

    @Test
    public void findsNetworkAndUsbPrintersUntilStopped() throws Exception {
        // AUTOREPLYPRINT_USB is set by the build to a glob like target/usb/lp*
        File dir = new File(System.getenv("AUTOREPLYPRINT_USB")).getParentFile();
        // Creates the directory named by the glob, then lp0 and lp1 inside it, so the USB search
        // has device paths to find.
        dir.mkdirs();
        File lp0 = new File(dir, "lp0");
        File lp1 = new File(dir, "lp1");
        lp0.createNewFile();
        lp1.createNewFile();
        // The discovery thread adds to this list while the test thread reads it.
        List<CMPrinterDiscoveredPortInfo> found = new CopyOnWriteArrayList<CMPrinterDiscoveredPortInfo>();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(1);
        CMPrinterDiscover discover = new CMPrinterDiscover();
        discover.setOnPrinterDiscoveredListener(found::add);
        discover.setOnPrinterDiscoverThreadListener(new CMPrinterDiscover.OnPrinterDiscoverThreadListener() {
            public void onPrinterDiscoverThreadStarted() { started.countDown(); }
            public void onPrinterDiscoverThreadFinished() { finished.countDown(); }
        });
        CMPrinterDiscoveredPortInfo net = new CMPrinterDiscoveredNetPortInfo("", "00:11:22:33:44:55", "127.0.0.1", "POS-Printer");
        try (PrinterStandIn printer = new PrinterStandIn().start()) {
            discover.startDiscover();
            assertTrue(started.await(5, TimeUnit.SECONDS));
            // Waits up to about 5 s for the network printer. The USB entries are then checked
            // without a wait of their own.
            for (int i = 0; i < 500 && CMPrinterDiscoveredPortInfo.indexOfPort(found, net) < 0; i++) Thread.sleep(10);
            assertTrue(CMPrinterDiscoveredPortInfo.indexOfPort(found, net) >= 0);
            assertTrue(CMPrinterDiscoveredPortInfo.indexOfPort(found, new CMPrinterDiscoveredUsbPortInfo(lp0.getPath())) >= 0);
            assertTrue(CMPrinterDiscoveredPortInfo.indexOfPort(found, new CMPrinterDiscoveredUsbPortInfo(lp1.getPath())) >= 0);
            discover.stopDiscover();
            // stopDiscover must end the thread within 5 s, after which isDiscovering reports
            // false.
            assertTrue(finished.await(5, TimeUnit.SECONDS));
            assertFalse(discover.isDiscovering());
        } finally {
            // Removes the USB files even when an assert fails, so later runs start without them.
            lp0.delete();
            lp1.delete();
        }
    }
}
