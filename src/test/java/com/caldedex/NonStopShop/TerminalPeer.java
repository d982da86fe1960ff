/*
 * Serves one connection at a time on a daemon thread: each APDU read is recorded in hex and
 * answered from a fixed script. The only state is the pending authorized amount, which a later
 * booking uses and resets. Tests read received, set limit, and can close and start again on the
 * same port.
 */
package com.caldedex.NonStopShop;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The card terminal's side of ZVT for the tests, on 127.0.0.1: records the program's commands and
 * answers them as a terminal does (no intermediate status, no repeated status information).
 * Amounts above the limit are declined.
 */
public class TerminalPeer implements Closeable {
    /**
     * Upper-case hex matches the command strings compared in answer.
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    /**
     * Written on the accept thread while tests read and clear it.
     */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a limit set by a test is seen by the accept thread; with 10000, an amount of
     * 12000 is declined.
     */
    public volatile int limit = 10000;
    private int port;
    private ServerSocket server;
    /**
     * -1 while no authorization is pending.
     */
    private int authorized = -1;

    public TerminalPeer(int port) throws IOException {
        this.port = port;
        start();
    }

    public int port() {
        return port;
    }

    /**
     * Listens again on the same port after close().
     */
    public void start() throws IOException {
        server = new ServerSocket();
        // Lets start() bind the same port again right after close().
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        // Keeps the bound port, so a later start() reuses it and port() can be passed to
        // payment.port.
        port = server.getLocalPort();
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
                } catch (IOException ignored) {
                    // connection or server closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            // Fewer than 3 bytes means the stream ended and the connection is done.
            byte[] head = in.readNBytes(3);
            if (head.length < 3) {
                return;
            }
            // The third byte is the unsigned data length: a head of 06 01 0C reads 12 more bytes.
            String apdu = HEX.formatHex(head) + HEX.formatHex(in.readNBytes(head[2] & 0xFF));
            received.add(apdu);
            for (String answer : answer(apdu)) {
                out.write(HEX.parseHex(answer));
            }
        }
    }

    /**
     * Synchronized, so authorized is only read or changed under this lock.
     */
    private synchronized List<String> answer(String apdu) {
        String command = apdu.substring(0, 4);
        // With an authorization pending, 8000 falls through and books it instead.
        if (command.equals("8000") && authorized < 0) {
            return List.of(); // the program's acknowledgement
        }
        return switch (command) {
            case "0501" -> List.of("800000", "060F0100");
            case "0600" -> List.of("800000", "060F00");
            // Hex digits 8 to 19 are parsed as a decimal number, so 000000000150 gives 150.
            case "0601" -> authorize(Integer.parseInt(apdu.substring(8, 20)));
            case "8000", "849D" -> book(command.equals("8000") ? authorized : Integer.parseInt(apdu.substring(8, 20)));
            case "06B0" -> {
                authorized = -1;
                yield List.of("800000", "061E016C");
            }
            case "0650" -> List.of("800000", status("00", 0), printBlock("03", "End of day"), "060F00");
            default -> List.of("800000");
        };
    }

    private List<String> authorize(int amount) {
        // A declined amount leaves any earlier authorization untouched.
        if (amount > limit) {
            return List.of("800000", status("05", amount), "061E0105");
        }
        authorized = amount;
        return List.of("800000", status("00", amount));
    }

    private List<String> book(int amount) {
        authorized = -1;
        return List.of("800000", printBlock("02", "Booked EUR " + amount), "060F00");
    }

    private static String status(String result, int amount) {
        return apdu("040F", "27" + result + "04" + String.format("%012d", amount) + "0B000042" + "8A05");
    }

    private static String printBlock(String receiptType, String line) {
        String text = "090140" + tlv("07", HEX.formatHex(line.getBytes(StandardCharsets.ISO_8859_1)));
        return apdu("06D3", tlv("06", "1F0701" + receiptType + tlv("25", text)));
    }

    private static String tlv(String tag, String content) {
        // The length is half the hex digit count, in two hex digits: tlv("07", "414243") gives
        // "0703414243".
        return tag + String.format("%02X", content.length() / 2) + content;
    }

    private static String apdu(String command, String data) {
        return command + String.format("%02X", data.length() / 2) + data;
    }
}
