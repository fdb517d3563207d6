package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a network receipt printer (a device, not part of the SDK). It takes print data on
 * TCP port 9100; on TCP ports 9100 and 4000 it answers GS a n (1D 61 n, n not 0) with its four
 * status bytes and ESC v (1B 76) with its paper status byte; on UDP port 3000 it answers the search
 * queries "BG" and "B[]G" with "IP:address;DEVICENAME:name;MAC:mac;" (no MAC field when mac is
 * null). It prints what arrives on each port as hex and as printable text. The USB printer stand-in
 * hands its transfers to receive() without ports; each answer is read from it once.
 *
 * Run by itself: java -cp target/test-classes standin.PrinterStandIn [--host 127.0.0.1]
 * [--print-port 9100] [--status-port 4000] [--search-port 3000] [--name POS-Printer]
 * [--mac 00:11:22:33:44:55] [--status 14000000] [--paper 00]
 */
public class PrinterStandIn implements Closeable {
    public String host = "127.0.0.1";
    public int printPort = 9100;
    public int statusPort = 4000;
    public int searchPort = 3000;
    public String name = "POS-Printer";
    public String mac = "00:11:22:33:44:55";
    /** The answer to GS a n: a ready printer with paper and the drawer closed. */
    public byte[] status = {0x14, 0x00, 0x00, 0x00};
    /** The answer to ESC v: paper present. */
    public byte paper = 0x00;
    /** Prints nothing of what arrives (for a peer that queries without pause). */
    public boolean quiet = false;

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private byte[] pendingReply = new byte[0];
    private final List<Closeable> open = new CopyOnWriteArrayList<Closeable>();
    private final List<Thread> servers = new CopyOnWriteArrayList<Thread>();

    public static void main(String[] args) throws IOException, InterruptedException {
        PrinterStandIn printer = new PrinterStandIn();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--host": printer.host = value; break;
                case "--print-port": printer.printPort = Integer.parseInt(value); break;
                case "--status-port": printer.statusPort = Integer.parseInt(value); break;
                case "--search-port": printer.searchPort = Integer.parseInt(value); break;
                case "--name": printer.name = value; break;
                case "--mac": printer.mac = value; break;
                case "--status": printer.status = hexBytes(value); break;
                case "--paper": printer.paper = hexBytes(value)[0]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        printer.start();
        System.out.println("printer stand-in on " + printer.host + ": print " + printer.printPort
                + ", status " + printer.statusPort + ", search " + printer.searchPort);
        Thread.currentThread().join();
    }

    /** Opens the three ports; each is served on its own threads until close(). */
    public PrinterStandIn start() throws IOException {
        InetAddress address = InetAddress.getByName(host);
        listen(new ServerSocket(printPort, 50, address));
        listen(new ServerSocket(statusPort, 50, address));
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(address, searchPort));
        open.add(udp);
        servers.add(daemon(() -> {
            byte[] buffer = new byte[1024];
            while (!udp.isClosed()) {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                udp.receive(query);
                String text = new String(buffer, 0, query.getLength(), "US-ASCII");
                log("udp " + searchPort, buffer, query.getLength());
                if (text.equals("BG") || text.equals("B[]G")) {
                    byte[] answer = ("IP:" + host + ";DEVICENAME:" + name + ";" + (mac == null ? "" : "MAC:" + mac + ";")).getBytes("US-ASCII");
                    udp.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                }
            }
        }));
        return this;
    }

    private void listen(ServerSocket server) {
        open.add(server);
        servers.add(daemon(() -> {
            while (!server.isClosed()) {
                Socket client = server.accept();
                open.add(client);
                daemon(() -> {
                    InputStream in = client.getInputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        byte[] reply = receive("tcp " + server.getLocalPort(), Arrays.copyOf(buffer, n));
                        if (reply.length > 0) {
                            client.getOutputStream().write(reply);
                        }
                    }
                    client.close();
                });
            }
        }));
    }

    /**
     * Takes bytes that arrived on a channel (a port, or USB) and returns the printer's answer to them
     * (empty when none). The bytes are kept in received().
     */
    public synchronized byte[] receive(String channel, byte[] data) {
        log(channel, data, data.length);
        received.write(data, 0, data.length);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < data.length; i++) {
            if (data[i] == 0x1d && data[i + 1] == 0x61 && i + 2 < data.length && data[i + 2] != 0) {
                reply.write(status, 0, status.length);
            } else if (data[i] == 0x1b && data[i + 1] == 0x76) {
                reply.write(paper);
            }
        }
        if (reply.size() > 0) {
            pendingReply = reply.toByteArray();
        }
        return reply.toByteArray();
    }

    /** The printer's latest answer not yet taken (empty when none); taking it clears it. */
    public synchronized byte[] takeReply() {
        byte[] reply = pendingReply;
        pendingReply = new byte[0];
        return reply;
    }

    /** Every byte received so far, in order. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** Waits up to timeoutMillis until at least count bytes were received; returns them. */
    public byte[] awaitReceived(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (received().length < count && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return received();
    }

    /** Drops the received bytes. */
    public synchronized void clear() {
        received.reset();
    }

    /**
     * Closes the ports and every open connection, as a printer that is switched off, and returns
     * when the ports are free again.
     */
    @Override
    public void close() throws IOException {
        for (Closeable c : open) {
            c.close();
        }
        try {
            for (Thread server : servers) {
                server.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        servers.clear();
        // a connection accepted while the ports closed
        for (Closeable c : open) {
            c.close();
        }
        open.clear();
    }

    private void log(String channel, byte[] data, int length) {
        if (quiet) {
            return;
        }
        StringBuilder hex = new StringBuilder();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int b = data[i] & 0xff;
            hex.append(String.format("%02x ", b));
            text.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
        }
        System.out.println("[printer " + channel + "] " + length + " bytes: " + hex + "| " + text);
    }

    private static byte[] hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private interface Job {
        void run() throws IOException;
    }

    private static Thread daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException closed) {
                // the port or the connection was closed
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
