/*
 * Runs POSWIFIAPI against a PrinterStandIn on loopback, which takes print data on port 9100 and
 * status queries on port 4000. The tests check that bytes arrive in order, that each status query
 * type returns the printer's bytes, that a read fails when the peer stays silent, that a write
 * reconnects after the printer restarts, and that the network search finds the printer.
 */
package POSAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import JALDAZA.JALDAZA_2;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selvilor.SearchPortInfo;
import selvilor.SocketSDK;
import standin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class POSWIFIAPITest {
    private static PrinterStandIn printer;

    @BeforeClass
    public static void startPrinter() throws Exception {
        printer = new PrinterStandIn().start();
    }

    @AfterClass
    public static void stopPrinter() throws Exception {
        printer.close();
    }

    @Before
    public void clear() {
        printer.clear();
    }

    private static POSWIFIAPI open(int port) {
        POSWIFIAPI wifi = new POSWIFIAPI();
        assertEquals(1000, wifi.OpenDevice("127.0.0.1", port));
        return wifi;
    }

    @Test
    public void textAndCutArriveInOrderOnThePrintPort() throws Exception {
        POSWIFIAPI wifi = open(9100);
        JALDAZA_2 pos = new JALDAZA_2(wifi);
        assertEquals(1000, pos.textPrint("Hi\n".getBytes(), 3));
        assertEquals(1000, pos.systemCutPaper(JALDAZA_2.CutPartAfterFeed, 3));
        assertArrayEquals(new byte[] {'H', 'i', '\n', 0x1d, 0x56, 0x42, 3}, printer.awaitReceived(7, 5000));
        wifi.CloseDevice();
    }

    @Test
    public void statusQueriesReturnThePrintersBytes() {
        printer.status = new byte[] {0x12, 0x34, 0x56, 0x78};
        printer.paper = 0x0c;
        // the status port, and the print port, which goes through a channel
        for (int port : new int[] {4000, 9100}) {
            POSWIFIAPI status = open(port);
            JALDAZA_2 pos = new JALDAZA_2(status);
            for (int type = 1; type <= 4; type++) {
                // Query type 3 returns one paper byte, while types 1, 2 and 4 return the four
                // status bytes, so the buffer is sized to match each type.
                byte[] buffer = new byte[type == 3 ? 1 : 4];
                assertEquals(port + " type " + type, 1000, pos.systemQueryStatus(buffer, buffer.length, type));
                assertArrayEquals(port + " type " + type, type == 3 ? new byte[] {0x0c} : printer.status, buffer);
            }
            status.CloseDevice();
        }
    }

    @Test
    public void statusQueryFailsWhenNobodyAnswers() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            POSWIFIAPI status = open(silent.getLocalPort());
            Socket peer = silent.accept();
            // a read while another one still waits gets nothing
            Thread first = new Thread(() -> status.ReadBuffer(new byte[4], 0, 4, 1000));
            first.start();
            // The pause lets the first read start waiting before the second read is made.
            Thread.sleep(200);
            assertEquals(0, status.ReadBuffer(new byte[4], 0, 4, 1000));
            first.join();
            peer.close();
            // With the peer closed and no answer possible, the status query reports 1006.
            assertEquals(1006, new JALDAZA_2(status).systemQueryStatus(new byte[4], 4, 1));
        }
    }

    @Test
    public void openFailsWhereNothingListensAndWriteReconnectsAfterADrop() throws Exception {
        int free;
        try (ServerSocket probe = new ServerSocket(0)) {
            free = probe.getLocalPort();
        }
        assertEquals(1001, new POSWIFIAPI().OpenDevice("127.0.0.1", free));

        POSWIFIAPI wifi = open(9100);
        printer.close();
        // The write fails, which confirms that nothing listens on 9100 before the printer is
        // started again.
        assertFalse(new SocketSDK("127.0.0.1", 9100).write(new byte[] {0x0a}));
        // The new instance goes back into the static field, and the pause gives its listener time
        // to come up before WriteBuffer reconnects.
        printer = new PrinterStandIn().start();
        Thread.sleep(200);
        byte[] data = {0x1b, 0x40};
        assertEquals(2, wifi.WriteBuffer(data, 0, 2, 5000));
        assertArrayEquals(data, printer.awaitReceived(2, 5000));
        wifi.CloseDevice();
    }

    @Test
    public void searchFindsThePrinter() {
        SearchPortInfo[] found = new SearchPortInfo[4];
        for (int i = 0; i < found.length; i++) found[i] = new SearchPortInfo();
        // Every slot holds an object before the call, and the return value is the count of
        // printers found, 1 here.
        assertEquals(1, new POSWIFIAPI().WIFISearchPort(found, found.length));
        assertEquals("127.0.0.1", found[0].GetIPAddress());
        assertEquals("POS-Printer", found[0].GetPrtName());
        assertEquals("00:11:22:33:44:55", found[0].GetMACAddress());
    }
}
