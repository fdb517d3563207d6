/*
 * Checks that text given to JALDAZA_2.textPrint arrives unchanged at a TCP peer through
 * POSWIFIAPI.
 */
package JALDAZA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import POSAPI.POSWIFIAPI;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrintOverTcpTest {

    @Test
    public void textPrintReachesTheSocket() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            POSWIFIAPI wifi = new POSWIFIAPI();
            // OpenDevice runs before accept; the connection completes in the backlog and is
            // accepted just afterwards.
            assertEquals(1000, wifi.OpenDevice("127.0.0.1", server.getLocalPort()));
            try (Socket peer = server.accept()) {
                byte[] text = "Hello\n".getBytes("US-ASCII");
                assertEquals(1000, new JALDAZA_2(wifi).textPrint(text, text.length));
                byte[] got = new byte[text.length];
                InputStream in = peer.getInputStream();
                // A single read may return fewer bytes than asked for, so the loop keeps reading
                // until all six have arrived.
                for (int n = 0; n < got.length; ) n += in.read(got, n, got.length - n);
                assertArrayEquals(text, got);
            }
            wifi.CloseDevice();
        }
    }
}
