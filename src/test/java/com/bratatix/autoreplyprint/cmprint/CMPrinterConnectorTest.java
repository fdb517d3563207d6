package com.bratatix.autoreplyprint.cmprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratatix.autoreplyprint.cmprint.CMPrinterConnectPortInfo.CMPrinterConnectComPortInfo;
import com.bratatix.autoreplyprint.cmprint.CMPrinterConnectPortInfo.CMPrinterConnectNetTcpPortInfo;
import com.bratatix.autoreplyprint.cmprint.CMPrinterConnectPortInfo.CMPrinterConnectUsbPortInfo;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.PrinterStandIn;

public class CMPrinterConnectorTest {
    private static final int DISCONNECTED = CMPrinterConnector.CMPrinterConnector_ConnectionStatus_Disconnected;
    private static final int CONNECTING = CMPrinterConnector.CMPrinterConnector_ConnectionStatus_Connecting;
    private static final int CONNECTED = CMPrinterConnector.CMPrinterConnector_ConnectionStatus_Connected;
    private static final int DISCONNECTING = CMPrinterConnector.CMPrinterConnector_ConnectionStatus_Disconnecting;

    private PrinterStandIn printer;
    private CMPrinterConnector connector;
    /**
     * The status callback writes this list and the test thread copies and clears it. Events can
     * still arrive after a connect or disconnect call returns, which is why settledEvents waits,
     * so the list must be a concurrent one.
     */
    private final List<Integer> seen = new CopyOnWriteArrayList<Integer>();

    /**
     * JNA binding to the C library's pseudo-terminal calls, used only by the COM test. The library
     * is loaded when INSTANCE is first touched.
     */
    interface LibC extends Library {
        LibC INSTANCE = Native.load("c", LibC.class);
        int posix_openpt(int flags);
        int grantpt(int fd);
        int unlockpt(int fd);
        String ptsname(int fd);
        int close(int fd);
    }

    @Before
    public void start() throws Exception {
        printer = new PrinterStandIn().start();
        connector = new CMPrinterConnector();
        // The callback takes no argument, so it records the status read at the time of the event,
        // not a value passed in.
        connector.registerConnectionStatusChangedEvent(() -> seen.add(connector.getCurrentConnectionStatus()));
    }

    @After
    public void stop() throws Exception {
        connector.disconnectCurrentPrinter();
        printer.close();
    }

    private static CMPrinterConnectNetTcpPortInfo tcp(int port) {
        return new CMPrinterConnectNetTcpPortInfo("", "127.0.0.1", port);
    }

    private void awaitStatus(int status) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 s in all. The assert then fails with
        // the status actually reached.
        for (int i = 0; i < 500 && connector.getCurrentConnectionStatus() != status; i++) Thread.sleep(10);
        assertEquals(status, connector.getCurrentConnectionStatus());
    }

    /** Gives the library's port-closed event time to arrive, then takes the events seen so far. */
    private List<Integer> settledEvents() throws InterruptedException {
        // Copies the events and then clears them, so each call returns only what came after the
        // previous call.
        Thread.sleep(200);
        List<Integer> events = new ArrayList<Integer>(seen);
        seen.clear();
        return events;
    }

    @Test
    public void tcpConnectsKeepsTheSamePortSwitchesAndDisconnects() throws Exception {
        assertTrue(connector.connectPrinterSync(tcp(9100)));
        Pointer handle = connector.getCurrentPrinterHandle();
        // A second connect to the same port returns true, keeps the handle and adds no events,
        // because the live connection is reused.
        assertTrue(connector.connectPrinterSync(tcp(9100)));
        assertEquals(handle, connector.getCurrentPrinterHandle());
        assertEquals(Arrays.asList(CONNECTING, CONNECTED), settledEvents());
        // Switching to another port first tears the old link down, giving DISCONNECTING and
        // DISCONNECTED before CONNECTING and CONNECTED.
        assertTrue(connector.connectPrinterSync(tcp(4000)));
        assertEquals(Arrays.asList(DISCONNECTING, DISCONNECTED, CONNECTING, CONNECTED), settledEvents());
        connector.disconnectCurrentPrinter();
        assertEquals(Arrays.asList(DISCONNECTING, DISCONNECTED), settledEvents());
        assertNull(connector.getCurrentPrinterHandle());
    }

    @Test
    public void aDroppedConnectionIsNoticed() throws Exception {
        assertTrue(connector.connectPrinterSync(tcp(9100)));
        printer.close();
        awaitStatus(DISCONNECTED);
        assertNull(connector.getCurrentPrinterHandle());
        assertEquals(Arrays.asList(CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED), settledEvents());
    }

    @Test
    public void aPortWhereNothingListensGivesFalse() throws Exception {
        // Binding port 0 gets a free port from the system. The socket is closed again, so nothing
        // listens there when the connect is tried.
        int free;
        try (ServerSocket probe = new ServerSocket(0)) {
            free = probe.getLocalPort();
        }
        assertFalse(connector.connectPrinterSync(tcp(free)));
        // Compared without settling: both events of the failed attempt are expected by the time
        // the synchronous call returns.
        assertEquals(Arrays.asList(CONNECTING, DISCONNECTED), seen);
    }

    @Test
    public void asyncConnectRefusesASecondCallWhileOneRuns() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // While the connector reports connecting, this listener blocks until release. That holds
        // the first async connect in progress, so the second call finds one running and returns
        // false.
        connector.registerConnectionStatusChangedEvent(() -> {
            try {
                if (connector.isCurrentConnectingPrinter()) release.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        });
        assertTrue(connector.connectPrinterAsync(tcp(9100)));
        assertFalse(connector.connectPrinterAsync(tcp(9100)));
        release.countDown();
        // Once released, the first attempt must still finish and reach CONNECTED.
        awaitStatus(CONNECTED);
    }

    @Test
    public void comOpensAPseudoTerminalAndUsbADevicePath() throws Exception {
        // O_RDWR | O_NOCTTY as Linux numbers them: opens the master side read-write without it
        // becoming the controlling terminal.
        int master = LibC.INSTANCE.posix_openpt(2 | 0400);
        // grantpt and unlockpt must both succeed before the slave path from ptsname can be opened.
        assertTrue(master >= 0 && LibC.INSTANCE.grantpt(master) == 0 && LibC.INSTANCE.unlockpt(master) == 0);
        try {
            // The slave path serves as the serial device at 115200 baud and 8 data bits.
            assertTrue(connector.connectPrinterSync(new CMPrinterConnectComPortInfo(LibC.INSTANCE.ptsname(master), 115200, 8, 0, 0, 0)));
            connector.disconnectCurrentPrinter();
            assertEquals(Arrays.asList(CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED), settledEvents());
            // 12345 is not a standard baud rate, and the connect is expected to fail on it.
            assertFalse(connector.connectPrinterSync(new CMPrinterConnectComPortInfo(LibC.INSTANCE.ptsname(master), 12345, 8, 0, 0, 0)));
        } finally {
            // Closing the master in finally frees the pseudo-terminal even when an assert fails.
            LibC.INSTANCE.close(master);
        }
        File device = File.createTempFile("usb-lp", "");
        // Drops the events of the failed COM attempt so the USB sequence starts empty.
        seen.clear();
        assertTrue(connector.connectPrinterSync(new CMPrinterConnectUsbPortInfo(device.getPath())));
        connector.disconnectCurrentPrinter();
        assertEquals(Arrays.asList(CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED), settledEvents());
        // A path that does not exist must fail to connect.
        assertFalse(connector.connectPrinterSync(new CMPrinterConnectUsbPortInfo(device.getPath() + ".missing")));
        device.delete();
    }
}
