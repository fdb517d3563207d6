/*
 * Drives the JALDAZA_2 command layer over a POSWIFIAPI socket. Each call's return value is printed
 * rather than asserted, so the run shows what a live printer answered. Commands go over the
 * print-port connection. The status query uses a second connection to the status port, and the LAN
 * search is issued through the first one.
 */
package example;

import JALDAZA.JALDAZA_2;
import POSAPI.POSWIFIAPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import selvilor.SearchPortInfo;

/**
 * The app's part: prints a receipt on a network printer, queries its status and searches the LAN.
 * Runs under Robolectric against a running printer (see the README); host and ports come from the
 * system properties printer.host, printer.port and printer.statusPort.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptExample {

    @Test
    public void printReceipt() throws Exception {
        String host = System.getProperty("printer.host", "127.0.0.1");
        int port = Integer.getInteger("printer.port", 9100);
        int statusPort = Integer.getInteger("printer.statusPort", 4000);
        Context context = RuntimeEnvironment.getApplication();
        // Gives Robolectric's StatFs figures for the data directory: 1000 blocks in total, all
        // free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);

        POSWIFIAPI printer = new POSWIFIAPI();
        System.out.println("open " + host + ":" + port + ": " + printer.OpenDevice(host, port));
        JALDAZA_2 pos = new JALDAZA_2(printer);
        // Before any command is sent, asks the layer to record commands to pos_command.log.
        System.out.println("LogTrace: " + pos.LogTrace(context, JALDAZA_2.RECORD_LOG, "pos_command.log"));
        System.out.println("systemReset: " + pos.systemReset());
        System.out.println("textSelectFont: " + pos.textSelectFont(JALDAZA_2.FontTypeStandardASCII, JALDAZA_2.FontStyleBold));
        System.out.println("textStandardModeAlignment: " + pos.textStandardModeAlignment(JALDAZA_2.TextAlignmentCenter));
        // The text is sent as US-ASCII bytes, and the length passed is their count.
        byte[] lines = "Corner Shop\nCoffee    2.50\n".getBytes("US-ASCII");
        System.out.println("textPrint: " + pos.textPrint(lines, lines.length));
        // 7 is the length of "NO-0042".
        System.out.println("barcodePrint1Dimension: " + pos.barcodePrint1Dimension("NO-0042", 7, JALDAZA_2.BarcodeCODE128, 2, 60, 0, 2));
        System.out.println("barcodePrintQR: " + pos.barcodePrintQR("https://example.com/r/42", 24, 0, 4, 2, 0));

        // A 96 by 48 white bitmap with a black rectangle inset 8 pixels. NATIVE graphics mode
        // makes the Canvas really draw these pixels for the raster print.
        Bitmap logo = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(logo);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        canvas.drawRect(8, 8, 88, 40, black);
        System.out.println("imageStandardModeRasterPrint: " + pos.imageStandardModeRasterPrint(logo, 0));
        System.out.println("systemFeedLine: " + pos.systemFeedLine(3));
        System.out.println("systemCutPaper: " + pos.systemCutPaper(JALDAZA_2.CutPartAfterFeed, 0));

        POSWIFIAPI status = new POSWIFIAPI();
        System.out.println("open " + host + ":" + statusPort + ": " + status.OpenDevice(host, statusPort));
        // Holds the four status bytes, which are shown after the query returns.
        byte[] bytes = new byte[4];
        System.out.println("systemQueryStatus: " + new JALDAZA_2(status).systemQueryStatus(bytes, 4, 1)
                + " status bytes " + Arrays.toString(bytes));

        // Every slot gets an object first, because results are read back from these entries. Only
        // the first count entries are printed.
        SearchPortInfo[] found = new SearchPortInfo[8];
        for (int i = 0; i < found.length; i++) found[i] = new SearchPortInfo();
        int count = printer.WIFISearchPort(found, found.length);
        System.out.println("WIFISearchPort: " + count + " printer(s)");
        for (int i = 0; i < count; i++) {
            System.out.println("  " + found[i].GetPrtName() + " at " + found[i].GetIPAddress() + " MAC " + found[i].GetMACAddress());
        }

        // Closes both connections and prints both results.
        System.out.println("close: " + printer.CloseDevice() + " " + status.CloseDevice());
    }
}
