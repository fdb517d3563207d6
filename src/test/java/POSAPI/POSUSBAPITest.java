/*
 * Runs POSUSBAPI against USB devices registered with Robolectric's UsbManager shadow.
 * ShadowUsbPrinterConnection passes the bytes written to a PrinterStandIn held in a static field
 * and answers reads from it. The tests cover opening the expected printer among others, opening by
 * vendor and product ID, printing with a status query, and the case where no device is attached.
 */
package POSAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import JALDAZA.JALDAZA_2;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.PrinterStandIn;
import standin.ShadowUsbPrinterConnection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbPrinterConnection.class)
public class POSUSBAPITest {
    private Context context;
    private UsbManager usb;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // A fresh PrinterStandIn for each test, so received() returns only this test's bytes. It
        // is not started, because these tests use it only through the connection shadow.
        ShadowUsbPrinterConnection.printer = new PrinterStandIn();
    }

    /** A device with one interface: endpoint 0 OUT, endpoints 1 and 2 IN. */
    private static UsbDevice device(String name, int vendor, int product) {
        int bulk = UsbConstants.USB_ENDPOINT_XFER_BULK;
        UsbInterface intf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // Endpoint addresses follow the USB rule that bit 7 marks an IN endpoint: 0x01 is OUT,
        // while 0x81 and 0x82 are IN.
        intf.setEndpoints(new Parcelable[] {new UsbEndpoint(0x01, bulk, 512, 0), new UsbEndpoint(0x81, bulk, 512, 0), new UsbEndpoint(0x82, bulk, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[] {intf});
        // The serial reader answers every call with null. The device is then built by reflection
        // through the constructor's full parameter list.
        IUsbSerialReader serial = (IUsbSerialReader) Proxy.newProxyInstance(IUsbSerialReader.class.getClassLoader(),
                new Class<?>[] {IUsbSerialReader.class}, (proxy, method, args) -> null);
        return ReflectionHelpers.callConstructor(UsbDevice.class, from(String.class, name), from(int.class, vendor),
                from(int.class, product), from(int.class, UsbConstants.USB_CLASS_PRINTER), from(int.class, 1), from(int.class, 2),
                from(String.class, "maker"), from(String.class, "printer"), from(String.class, "1.0"),
                from(UsbConfiguration[].class, new UsbConfiguration[] {configuration}), from(IUsbSerialReader.class, serial),
                from(boolean.class, false), from(boolean.class, false), from(boolean.class, false), from(boolean.class, false),
                from(boolean.class, false));
    }

    @Test
    public void printsAndQueriesTheStatusOfTheKnownPrinter() {
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0x1234, 1), true);
        // This is the only one of the three devices with vendor 0x154F and product 0x0001, and the
        // byte checks below show that OpenDevice() picked it.
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 0x154F, 0x0001), true);
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/004", 0x5678, 1), true);
        POSUSBAPI api = new POSUSBAPI(context);
        assertEquals(1000, api.OpenDevice());
        JALDAZA_2 pos = new JALDAZA_2(api);
        assertEquals(1000, pos.textPrint("Hi\n".getBytes(), 3));
        ShadowUsbPrinterConnection.printer.status = new byte[] {0x12, 0x34, 0x56, 0x78};
        byte[] status = new byte[4];
        assertEquals(1000, pos.systemQueryStatus(status, 4, 1));
        assertArrayEquals(ShadowUsbPrinterConnection.printer.status, status);
        // After the text come 0x1d, 0x61, 0x0f, the bytes that the status query of type 1 wrote
        // over USB.
        assertArrayEquals(new byte[] {'H', 'i', '\n', 0x1d, 0x61, 0x0f}, ShadowUsbPrinterConnection.printer.received());
        assertEquals(1000, api.CloseDevice());
    }

    @Test
    public void opensByVendorAndProduct() {
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/005", 0x0525, 0xa4a7), true);
        POSUSBAPI api = new POSUSBAPI(context);
        // The vendor matches but the product does not, so the open fails with 1001; the matching
        // pair then opens the same device.
        assertEquals(1001, api.OpenDevice(0x0525, 0x0001));
        assertEquals(1000, api.OpenDevice(0x0525, 0xa4a7));
        // WriteBuffer returns the count of bytes written, 3 here, not a 1000 or 1001 status.
        assertEquals(3, api.WriteBuffer(new byte[] {0x1b, 0x40, 0x0a}, 0, 3, 1000));
        assertArrayEquals(new byte[] {0x1b, 0x40, 0x0a}, ShadowUsbPrinterConnection.printer.received());
        assertEquals(1000, api.CloseDevice());
    }

    @Test
    public void noDeviceAttachedGives1001() {
        assertEquals(1001, new POSUSBAPI(context).OpenDevice());
    }
}
