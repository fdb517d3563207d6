/*
 * Sends each family of JALDAZA_2 commands over a real TCP connection and checks the exact bytes
 * that PrinterStandIn receives, in call order. One PrinterStandIn serves the whole class and is
 * cleared before each test, so every test starts from an empty receive log on a freshly opened
 * POSWIFIAPI. Each command method is expected to return 1000 on success, 1002 when a value is
 * rejected, and 1008 when a command cannot be sent.
 */
package JALDAZA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import POSAPI.POSWIFIAPI;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.PrinterStandIn;

/** Each JALDAZA_2 command family, over POSWIFIAPI to the printer stand-in's print port. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommandFamiliesTest {
    private static PrinterStandIn printer;
    private POSWIFIAPI wifi;
    private JALDAZA_2 pos;

    @BeforeClass
    public static void startPrinter() throws Exception {
        printer = new PrinterStandIn().start();
    }

    @AfterClass
    public static void stopPrinter() throws Exception {
        printer.close();
    }

    @Before
    public void open() {
        // Clearing comes first so that awaitReceived sees only the bytes this test sends, not
        // bytes left over from the test before.
        printer.clear();
        wifi = new POSWIFIAPI();
        // Port 9100 is where PrinterStandIn listens for print data. Any return other than 1000
        // stops the test here, before a JALDAZA_2 is built on a dead transport.
        assertEquals(1000, wifi.OpenDevice("127.0.0.1", 9100));
        pos = new JALDAZA_2(wifi);
    }

    @After
    public void close() {
        wifi.CloseDevice();
    }

    /**
     * Lets byte tables be written as ints, so values above 0x7f such as 0xff need no cast; (byte)
     * 0xff keeps the bit pattern as -1.
     */
    private static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    /**
     * Joins the parts into one expected stream, with strings as US-ASCII and everything else cast
     * to byte[], then waits up to 5000 ms for exactly that many bytes. Because the whole run is
     * compared at once, a missing, extra or reordered command shows up as a mismatch.
     */
    private static void expect(Object... parts) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (Object part : parts) all.write(part instanceof String ? ((String) part).getBytes("US-ASCII") : (byte[]) part);
        assertArrayEquals(all.toByteArray(), printer.awaitReceived(all.size(), 5000));
    }

    /** A white bitmap with the given pixels black, as x, y pairs. */
    private static Bitmap bitmap(int width, int height, int... black) {
        // ARGB_8888 keeps full colour per pixel, so the pixels set to black stay pure black and
        // the rest stay pure white.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        for (int i = 0; i < black.length; i += 2) bmp.setPixel(black[i], black[i + 1], Color.BLACK);
        return bmp;
    }

    private static Bitmap black(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLACK);
        return bmp;
    }

    private static byte[] fill(int value, int count) {
        byte[] bytes = new byte[count];
        java.util.Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    @Test
    public void textFormatting() throws Exception {
        // Style flags are combined by adding them, so each flag must be distinct for the sum to
        // stand for the set of three.
        int style = JALDAZA_2.FontStyleBold + JALDAZA_2.FontStyleReverse + JALDAZA_2.FontStyleUnderlineOneDotThick;
        assertEquals(1000, pos.textSelectFont(JALDAZA_2.FontTypeCompressedASCII, style));
        assertEquals(1000, pos.textStandardModeAlignment(JALDAZA_2.TextAlignmentRight));
        assertEquals(1000, pos.textSetCharacterSpace(2, 3, 0));
        assertEquals(1000, pos.textSetLineHeight(40));
        assertEquals(1000, pos.textSelectFontMagnifyTimes(2, 3));
        assertEquals(1000, pos.textStandardModeRotate(JALDAZA_2.RotatePrintR90));
        assertEquals(1000, pos.textStandardModeUpsideDown(1));
        assertEquals(1000, pos.textEnterOrQuitColorPrint(1));
        assertEquals(1000, pos.textSetColorPrint(1));
        assertEquals(1000, pos.textSelectCharSetAndCodePage(JALDAZA_2.CharacterSetUK, 16));
        // The expected stream is each call's bytes concatenated in call order. The first array
        // belongs to textSelectFont alone, and textStandardModeRotate sends two commands.
        expect(b(0x1b, 0x4d, 1, 0x1d, 0x42, 1, 0x1d, 0x62, 0, 0x1b, 0x45, 1, 0x1b, 0x7b, 0, 0x1b, 0x2d, 1),
                b(0x1b, 0x61, 2), b(0x1c, 0x53, 2, 3), b(0x1b, 0x33, 40), b(0x1d, 0x21, 0x12),
                b(0x1b, 0x7b, 0, 0x1b, 0x56, 1), b(0x1b, 0x7b, 1), b(0x1b, 0x72, 1), b(0x1b, 0x43, 1),
                b(0x1b, 0x52, 3, 0x1b, 0x74, 16));
    }

    @Test
    public void userDefinedCharacters() throws Exception {
        // A: its first column black; B: its top row black. 12 x 24 dots, 3 bytes a column.
        int[] column = new int[48];
        // Points are x, y pairs, so 24 points take 48 ints for the column and 12 points take 24
        // ints for the row.
        int[] row = new int[24];
        // Even slots stay 0, giving the points (0, 0) to (0, 23): the whole left column.
        for (int y = 0; y < 24; y++) { column[2 * y + 1] = y; }
        // Odd slots stay 0, giving the points (0, 0) to (11, 0): the whole top row.
        for (int x = 0; x < 12; x++) { row[2 * x] = x; }
        Bitmap[] characters = {bitmap(12, 24, column), bitmap(12, 24, row)};
        assertEquals(1000, pos.textUserDefinedCharacterDefine(1, 65, 66, 12, characters));
        assertEquals(1000, pos.textUserDefinedCharacterEnable(1));
        assertEquals(1000, pos.textUserDefinedCharacterCancel(65));
        ByteArrayOutputStream left = new ByteArrayOutputStream();
        // Column 0 has all 24 dots black, filling its three bytes with 0xff. The other 11 columns
        // are blank.
        for (int x = 0; x < 12; x++) left.write(x == 0 ? b(0xff, 0xff, 0xff) : b(0, 0, 0));
        ByteArrayOutputStream top = new ByteArrayOutputStream();
        // Only the top dot of each column is black, and it lands in the highest bit of the
        // column's first byte: 0x80, 0, 0 for each of the 12 columns.
        for (int x = 0; x < 12; x++) top.write(b(0x80, 0, 0));
        expect(b(0x1b, 0x26, 1, 65, 66), b(12), left.toByteArray(), b(12), top.toByteArray(),
                b(0x1b, 0x25, 1), b(0x1b, 0x3f, 65));
    }

    @Test
    public void barcodes() throws Exception {
        assertEquals(1000, pos.barcodePrint1Dimension("12345678", 8, JALDAZA_2.BarcodeCODE39, 3, 80, 1, 2));
        assertEquals(1000, pos.barcodePrintQR("QR", 2, 10, 3, 2, 0));
        assertEquals(1000, pos.barcodePrintPDF417("PDF", 3, 2, 3, 10, 5, 2, 3, 1));
        assertEquals(1000, pos.barcodePrintMaxicode("MAXI", 4));
        assertEquals(1000, pos.barcodePrintGS1DataBar("0112345678901231", 16, 1, 2, 50, 1, 1, 4, 1, 0));
        expect(b(0x1d, 0x77, 3, 0x1d, 0x68, 80, 0x1d, 0x66, 1, 0x1d, 0x48, 2, 0x1d, 0x6b, 0x45, 8), "12345678",
                b(0x1b, 0x24, 10, 0, 0x1d, 0x6f, 0, 3, 0, 2, 0x1d, 0x6b, 76, 2), "QR",
                b(0x1d, 0x71, 1, 0x1d, 0x70, 2, 3, 10, 5, 2, 3, 0x1d, 0x6b, 75, 3), "PDF",
                b(0x1d, 0x6b, 77, 4), "MAXI",
                b(0x1d, 0x73, 1, 2, 50, 4, 1, 1, 1, 0, 0x1d, 0x6b, 78, 16), "0112345678901231");
    }

    @Test
    public void images() throws Exception {
        byte[] columns = new byte[32];
        // An 8 x 8 black square printed in column form gives 8 columns of 0xff. The remaining 24
        // of the 32 bytes stay 0.
        java.util.Arrays.fill(columns, 0, 8, (byte) 0xff);
        assertEquals(1000, pos.imageStandardModePrint(black(8, 8), 0, 0, 0));
        assertEquals(1000, pos.imageStandardModeRasterPrint(black(10, 2), 0));
        assertEquals(1000, pos.imageDownloadToPrinterRAM(1, black(8, 8), 0));
        assertEquals(1000, pos.imageRAMPrint(1, 0));
        assertEquals(1000, pos.imageDownloadToPrinterFlash(1, new Bitmap[] {black(8, 8)}, 0));
        assertEquals(1000, pos.imageFlashPrint(1, 0));
        // The raster bitmap is 10 dots wide, so each of its 2 rows packs into two bytes: 0xff for
        // the first 8 dots, then 0xc0 for dots 9 and 10 in the top two bits. That row pattern
        // therefore appears twice.
        expect(b(0x1b, 0x33, 8, 0x1b, 0x24, 0, 0, 0x1b, 0x2a, 0, 32, 0), columns, b(0x0a, 0x1b, 0x32),
                b(0x1b, 0x40, 0x1d, 0x44, 1, 0x16, 2, 0xff, 0xc0, 0x15, 1, 0x16, 2, 0xff, 0xc0, 0x15, 1, 0x1d, 0x44, 0),
                b(0x1d, 0x23, 1, 0x1d, 0x2a, 4, 1), columns, b(0x1d, 0x23, 1, 0x1d, 0x2f, 0),
                b(0x1c, 0x71, 1, 4, 0, 1, 0), columns, b(0x1c, 0x70, 1, 0));

        Bitmap text = pos.imageCreateRasterBitmap("Thank you", 12, 1);
        // The rendered text bitmap is 576 dots wide for a 12-point "Thank you", so its width does
        // not follow the length of the text.
        assertEquals(576, text.getWidth());
        boolean dark = false;
        for (int x = 0; x < text.getWidth() && !dark; x++)
            for (int y = 0; y < text.getHeight() && !dark; y++) dark = Color.red(text.getPixel(x, y)) < 127;
        assertTrue(dark);
    }

    @Test
    public void theAppsImmutableBitmapIsPrintedTwiceAndNotRecycled() throws Exception {
        // copy with isMutable false gives an immutable bitmap, as an app's resource would be.
        Bitmap logo = black(10, 2).copy(Bitmap.Config.ARGB_8888, false);
        byte[] raster = b(0x1b, 0x40, 0x1d, 0x44, 1, 0x16, 2, 0xff, 0xc0, 0x15, 1, 0x16, 2, 0xff, 0xc0, 0x15, 1, 0x1d, 0x44, 0);
        assertEquals(1000, pos.imageStandardModeRasterPrint(logo, 0));
        assertEquals(1000, pos.imageStandardModeRasterPrint(logo, 0));
        expect(raster, raster);
        // Both prints must send identical bytes, and the caller's bitmap must still be usable
        // afterwards.
        assertFalse(logo.isRecycled());
    }

    @Test
    public void pageMode() throws Exception {
        assertEquals(1000, pos.pageModeSetPrintArea(0, 0, 576, 400, 1));
        assertEquals(1000, pos.pageModeSetStartingPosition(10, 20));
        assertEquals(1000, pos.pageModePrint());
        assertEquals(1000, pos.pageModeClearBuffer());
        // Widths and heights go out low byte first: 576 is 2 * 256 + 64, sent as 0x40, 2, and 400
        // is 256 + 144, sent as 0x90, 1. The start position 10, 20 follows the same rule as 10, 0
        // and 20, 0.
        expect(b(0x1b, 0x57, 0, 0, 0, 0, 0x40, 2, 0x90, 1, 0x1b, 0x54, 1), b(0x1b, 0x24, 10, 0, 0x1d, 0x24, 20, 0),
                b(0x1b, 0x0c), b(0x18));
    }

    @Test
    public void paperAndSystem() throws Exception {
        File file = File.createTempFile("logo", ".bin");
        Files.write(file.toPath(), "LOGO".getBytes("US-ASCII"));
        assertEquals(1000, pos.systemFeedLine(2));
        assertEquals(1000, pos.systemCutPaper(JALDAZA_2.CutFullImmdediately, 0));
        assertEquals(1000, pos.systemReset());
        assertEquals(1000, pos.systemSelectPaperType(JALDAZA_2.PaperTypeWhiteMarked));
        assertEquals(1000, pos.systemSelectPrintMode(JALDAZA_2.PRINT_MODE_PAGE));
        assertEquals(1000, pos.systemSetMotionUnit(180, 200));
        assertEquals(1000, pos.cashdrawerOpen(1, 50, 100));
        assertEquals(1000, pos.standardModeSetPrintAreaWidth(10, 576));
        assertEquals(1000, pos.standardModeSetStartingPosition(300));
        assertEquals(1000, pos.systemDownloadFile(file.getPath(), 5000));
        // systemFeedLine(2) gives two 0x0a. The width 576 again goes out as 0x40, 2, and the
        // starting position 300 = 256 + 44 goes out as 0x2c, 1. The file's four bytes follow
        // unchanged.
        expect(b(0x0a, 0x0a, 0x1d, 0x56, 0, 0x1b, 0x40, 0x1d, 0x61, 0, 0x1b, 0x63, 0x30, 2, 0x1b, 0x4c),
                b(0x1d, 0x50, 180, 200, 0x1b, 0x70, 1, 50, 100, 0x1d, 0x4c, 10, 0, 0x1d, 0x57, 0x40, 2),
                b(0x1b, 0x24, 0x2c, 1), "LOGO");
        file.delete();
    }

    @Test
    public void aDownloadOfSeveralChunksArrivesWhole() throws Exception {
        byte[] data = new byte[50000];
        // Adding i / 256 shifts each 256-byte block by one, so a chunk that is repeated, dropped
        // or sent out of place changes the bytes instead of reproducing the same pattern.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31 + i / 256);
        File file = File.createTempFile("font", ".bin");
        Files.write(file.toPath(), data);
        assertEquals(1000, pos.systemDownloadFile(file.getPath(), JALDAZA_2.FIRSTPORT));
        expect(data);
        file.delete();
    }

    @Test
    public void aCutThatIsNotSentIsReported() throws Exception {
        int free;
        // The probe socket is closed before it is used, so the port it was given is very likely to
        // have no listener when OpenDevice tries it.
        try (ServerSocket probe = new ServerSocket(0)) {
            free = probe.getLocalPort();
        }
        POSWIFIAPI lost = new POSWIFIAPI();
        assertEquals(1001, lost.OpenDevice("127.0.0.1", free));
        // OpenDevice has already failed with 1001, yet JALDAZA_2 is still built on the unopened
        // transport, and the cut then reports 1008.
        assertEquals(1008, new JALDAZA_2(lost).systemCutPaper(JALDAZA_2.CutPartAfterFeed, 3));
    }

    @Test
    public void outOfRangeValuesSendNothing() throws Exception {
        // Each call below passes an out-of-range argument: an odd count of 7 ITF digits, 10 digits
        // for UPC-A, one character for CODE128, width 7, and a declared length of 5 for a
        // 3-character string.
        assertEquals(1002, pos.barcodePrint1Dimension("1234567", 7, JALDAZA_2.BarcodeITF, 2, 50, 0, 0));
        assertEquals(1002, pos.barcodePrint1Dimension("1234567890", 10, JALDAZA_2.BarcodeUPC_A, 2, 50, 0, 0));
        assertEquals(1002, pos.barcodePrint1Dimension("1", 1, JALDAZA_2.BarcodeCODE128, 2, 50, 0, 0));
        assertEquals(1002, pos.barcodePrint1Dimension("123", 3, JALDAZA_2.BarcodeCODE39, 7, 50, 0, 0));
        assertEquals(1002, pos.barcodePrint1Dimension("123", 5, JALDAZA_2.BarcodeCODE39, 2, 50, 0, 0));
        assertEquals(1002, pos.barcodePrintQR("QR", 2, 0, 11, 2, 0));
        assertEquals(1002, pos.barcodePrintPDF417("PDF", 0, 2, 3, 10, 5, 2, 3, 1));
        assertEquals(1002, pos.barcodePrintMaxicode("MAXI", 5));
        assertEquals(1002, pos.systemFeedLine(0));
        assertEquals(1002, pos.pageModeSetPrintArea(0, 0, 576, 400, 4));
        assertEquals(1002, pos.standardModeSetPrintAreaWidth(-1, 576));
        assertEquals(1002, pos.textSetCharacterSpace(256, 0, 0));
        assertEquals(1002, pos.textSelectFontMagnifyTimes(7, 1));
        assertEquals(1002, pos.imageStandardModePrint(black(8, 8), 0, 0, 32));
        assertEquals(1002, pos.imageStandardModeRasterPrint(black(8, 8), 2041));
        assertEquals(1002, pos.textUserDefinedCharacterDefine(1, 66, 65, 12, new Bitmap[0]));
        assertEquals(1002, pos.cashdrawerOpen(2, 50, 100));
        assertEquals(1002, pos.systemCutPaper(2, 0));
        assertEquals(1002, pos.systemQueryStatus(new byte[4], 4, 5));
        // Only the single '.' may arrive. If any rejected call had sent bytes, they would reach
        // the printer first and the comparison would fail.
        assertEquals(1000, pos.textPrint(b('.'), 1));
        expect(".");
    }
}
