/*
 * Turns on JALDAZA_2's command log and its record of sent bytes, prints over TCP, and checks the
 * two files in internal storage or on a mounted card, depending on the reported storage state.
 * Robolectric shadows supply the free-space figures and the card state. The log file holds one
 * stamped line for each command entered, while the data file holds only the raw bytes that were
 * sent.
 */
package JALDAZA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import POSAPI.POSWIFIAPI;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** LogTrace and recordCommunicationData write the command log and the bytes sent into files. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void loggingOff() {
        // with no free space reported, both turn themselves off for the tests that follow
        ShadowStatFs.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LogManager.init(context, "off.log");
        RecordData.init(context, "off.bin");
    }

    /** Prints one line with both logs on; returns the directory that holds the two files. */
    private File printWithLogs(File storage) throws Exception {
        // Reports free space on the target storage, because without it both logs turn themselves
        // off, as loggingOff relies on.
        ShadowStatFs.registerStats(storage, 10000, 10000, 10000);
        // Bound to loopback with a backlog of 1 and never accepted: the operating system still
        // completes the connection, so these few bytes can be written without a reader.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            POSWIFIAPI wifi = new POSWIFIAPI();
            wifi.OpenDevice("127.0.0.1", peer.getLocalPort());
            JALDAZA_2 pos = new JALDAZA_2(wifi);
            assertEquals(1000, pos.LogTrace(context, JALDAZA_2.RECORD_LOG, "pos.log"));
            assertEquals(1000, pos.recordCommunicationData(context, JALDAZA_2.RECORD_LOG, "pos.bin"));
            assertEquals(1000, pos.textPrint("Hi\n".getBytes(), 3));
            assertEquals(1000, pos.systemFeedLine(1));
            wifi.CloseDevice();
        }
        return storage;
    }

    private static void assertLogs(File dir) throws Exception {
        List<String> lines = Files.readAllLines(new File(dir, "pos.log").toPath());
        // A line starts with the level D, then "--", then a timestamp of day, month word,
        // four-digit year and time in GMT, followed directly by the method name and "--enter".
        String stamp = "D--\\d+ \\w+ \\d{4} \\d\\d:\\d\\d:\\d\\d GMT";
        assertTrue(lines.get(0), lines.get(0).matches(stamp + "textPrint --enter"));
        // the second line may fall in the next second
        assertTrue(lines.stream().anyMatch(line -> line.matches(stamp + "systemFeedLine --enter,parameter:1")));
        // The data file holds the three text bytes and one 0x0a for systemFeedLine(1), with no
        // stamps or separators.
        assertArrayEquals(new byte[] {'H', 'i', '\n', 0x0a}, Files.readAllBytes(new File(dir, "pos.bin").toPath()));
    }

    @Test
    public void logsGoToInternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        printWithLogs(Environment.getDataDirectory());
        // With the card removed, the stats are registered on the data directory, but the files are
        // looked for in the application's files directory.
        assertLogs(context.getFilesDir());
    }

    @Test
    public void logsGoToAMountedCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        printWithLogs(Environment.getExternalStorageDirectory());
        // With a mounted card, the files sit directly in the external storage directory.
        assertLogs(Environment.getExternalStorageDirectory());
    }

    @Test
    public void anUnknownLevelOrAnEmptyMessageIsRefused() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
        LogManager.init(context, "pos.log");
        RecordData.init(context, "pos.bin");
        // Level X is refused, as is an empty message or an empty byte array, while W is accepted.
        assertFalse(LogManager.writeLog("X", "text"));
        assertFalse(LogManager.writeLog("D", ""));
        assertFalse(RecordData.writeLog("X", new byte[] {1}));
        assertFalse(RecordData.writeLog("D", new byte[0]));
        assertTrue(LogManager.writeLog("W", "text"));
    }
}
