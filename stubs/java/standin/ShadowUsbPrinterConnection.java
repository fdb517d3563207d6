package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stand-in for a USB receipt printer behind Robolectric's UsbDeviceConnection (a device; the host's
 * shadow sends every transfer to its outgoing pipe and never returns device data). Transfers to an
 * OUT endpoint go to the printer stand-in; a transfer from an IN endpoint returns the printer's
 * answer that is not yet read, or -1 as a timed-out transfer does when there is none. Given to tests through
 * {@code @Config(shadows = ShadowUsbPrinterConnection.class)}, with the printer in {@link #printer}.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbPrinterConnection extends ShadowUsbDeviceConnection {
    /** The printer on the other end of every USB connection. */
    public static PrinterStandIn printer;

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            printer.receive("usb", Arrays.copyOfRange(buffer, offset, offset + length));
            return length;
        }
        byte[] reply = printer.takeReply();
        // Timeout is ignored: no reply gives -1 at once, where Android waits up to timeout
        // milliseconds.
        if (reply.length == 0) {
            return -1;
        }
        int count = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, offset, count);
        return count;
    }
}
