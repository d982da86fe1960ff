/*
 * Stand-in for the ZVT card terminal (a device these machines do not have). It listens on
 * 127.0.0.1:20007, takes one connection after another and answers the program's ZVT commands:
 * each with the acknowledgement 80 00 00 first, then
 * - 05 01 status enquiry: completion 06 0F 01 00 (terminal status 00, PT ready);
 * - 06 00 registration: completion 06 0F 00;
 * - 06 01 authorization: intermediate status 04 FF (insert card), then the status information
 *   04 0F with result 00, or with a non-zero result and an abort 06 1E for an amount above the
 *   limit given on the command line; the status information is repeated while the program
 *   answers 84 9C 00 (wait for the issue of goods);
 * - then 80 00 00 books the authorized amount and 84 9D the partial amount given, each followed
 *   by the customer's and the merchant's receipt as print blocks 06 D3 and completion 06 0F 00;
 *   06 B0 00 aborts, answered by 06 1E;
 * - 06 50 end of day: status information, the admin receipt with the count and sum booked since
 *   the last end of day, completion 06 0F 00.
 * The program's own acknowledgements get no answer.
 * Run: java stubs/TerminalStub.java [limit in cents, default 10000]
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class TerminalStub {
    private static final int DECLINED = 0x05;
    private static final int ABORTED = 0x6C;

    private final int limit;
    private int trace = 0;
    private int bookedCount = 0;
    private int bookedSum = 0;
    private DataInputStream in;
    private OutputStream out;
    private int authorized = -1;

    TerminalStub(int limit) {
        this.limit = limit;
    }

    public static void main(String[] args) throws IOException {
        TerminalStub terminal = new TerminalStub(args.length > 0 ? Integer.parseInt(args[0]) : 10000);
        try (ServerSocket server = new ServerSocket(20007, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("Terminal stand-in on 127.0.0.1:20007, limit " + terminal.limit + " cents");
            while (true) {
                try (Socket socket = server.accept()) {
                    terminal.serve(socket);
                } catch (IOException e) {
                    System.out.println("connection ended: " + e.getMessage());
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        authorized = -1;
        try {
            while (true) {
                handle(read());
            }
        } catch (EOFException e) {
            // The program closed the connection.
        }
    }

    private byte[] read() throws IOException {
        byte[] head = new byte[3];
        in.readFully(head);
        int length = head[2] & 0xFF;
        if (length == 0xFF) {
            length = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
        }
        byte[] apdu = new byte[2 + length];
        apdu[0] = head[0];
        apdu[1] = head[1];
        in.readFully(apdu, 2, length);
        System.out.println("<-- " + hex(head) + hex(apdu).substring(6));
        return apdu;
    }

    /**
     * The program acknowledges an intermediate status, a status information at end of day and a
     * print block; anything else that comes instead is handled as a command.
     */
    private void awaitAck() throws IOException {
        byte[] apdu = read();
        if (!isAck(apdu)) {
            handle(apdu);
        }
    }

    private static boolean isAck(byte[] apdu) {
        return (apdu[0] & 0xFF) == 0x80 && apdu[1] == 0x00;
    }

    private void handle(byte[] apdu) throws IOException {
        int command = ((apdu[0] & 0xFF) << 8) | (apdu[1] & 0xFF);
        if (command == 0x8000 && authorized < 0) {
            return; // the program's acknowledgement
        }
        send(0x80, 0x00);
        switch (command) {
            case 0x0501 -> send(0x06, 0x0F, 0x00);
            case 0x0600 -> send(0x06, 0x0F);
            case 0x0601 -> authorize(bcdToInt(apdu, 3, 6));
            case 0x849C -> {
                if (authorized >= 0) {
                    pause(1000);
                    send(statusInformation(0x00, authorized));
                }
            }
            case 0x8000 -> book(authorized);
            case 0x849D -> {
                if (authorized >= 0) {
                    book(bcdToInt(apdu, 3, 6));
                }
            }
            case 0x06B0 -> {
                authorized = -1;
                send(0x06, 0x1E, ABORTED);
            }
            case 0x0650 -> endOfDay();
            default -> System.out.println("unknown command " + hex(new byte[] {apdu[0], apdu[1]}));
        }
    }

    private void authorize(int amount) throws IOException {
        send(0x04, 0xFF, 0x0A, 0x3C); // insert card, 60 s
        awaitAck();
        pause(500);
        trace++;
        if (amount > limit) {
            send(statusInformation(DECLINED, amount));
            send(0x06, 0x1E, DECLINED);
            return;
        }
        authorized = amount;
        send(statusInformation(0x00, amount));
    }

    private void book(int amount) throws IOException {
        authorized = -1;
        bookedCount++;
        bookedSum += amount;
        List<String> lines = List.of("Kartenzahlung / card payment", "Betrag / amount: EUR " + euro(amount), "Trace " + trace, "Zahlung erfolgt / approved");
        printBlock(0x02, lines);
        printBlock(0x01, lines);
        send(0x06, 0x0F);
    }

    private void endOfDay() throws IOException {
        send(statusInformation(0x00, bookedSum));
        awaitAck();
        printBlock(0x03, List.of("Kassenschnitt / end of day", "Anzahl / count: " + bookedCount, "Summe / total: EUR " + euro(bookedSum)));
        send(0x06, 0x0F);
        bookedCount = 0;
        bookedSum = 0;
    }

    /**
     * Status information 04 0F as ZvtService reads it: result, amount, trace number, time, date,
     * terminal id, receipt number and card type.
     */
    private byte[] statusInformation(int result, int amount) {
        LocalDateTime now = LocalDateTime.now();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.writeBytes(new byte[] {0x27, (byte) result, 0x04});
        data.writeBytes(intToBcd(amount, 6));
        data.write(0x0B);
        data.writeBytes(intToBcd(trace, 3));
        data.write(0x0C);
        data.writeBytes(intToBcd(now.getHour() * 10000 + now.getMinute() * 100 + now.getSecond(), 3));
        data.write(0x0D);
        data.writeBytes(intToBcd(now.getMonthValue() * 100 + now.getDayOfMonth(), 2));
        data.write(0x29);
        data.writeBytes(intToBcd(52500017, 4));
        data.write(0x87);
        data.writeBytes(intToBcd(trace, 2));
        data.writeBytes(new byte[] {(byte) 0x8A, 0x05});
        return apdu(0x04, 0x0F, data.toByteArray());
    }

    /**
     * Print block 06 D3: TLV container 06 with the receipt type 1F07 and the text container 25 of
     * styles 09 and text lines 07.
     */
    private void printBlock(int receiptType, List<String> lines) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        text.writeBytes(new byte[] {0x09, 0x01, 0x40}); // centered
        for (String line : lines) {
            byte[] bytes = line.getBytes(StandardCharsets.ISO_8859_1);
            text.write(0x07);
            text.write(bytes.length);
            text.writeBytes(bytes);
        }
        ByteArrayOutputStream container = new ByteArrayOutputStream();
        container.writeBytes(new byte[] {0x1F, 0x07, 0x01, (byte) receiptType});
        container.writeBytes(tlv(0x25, text.toByteArray()));
        send(apdu(0x06, 0xD3, tlv(0x06, container.toByteArray())));
        awaitAck();
    }

    private static byte[] tlv(int tag, byte[] content) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        tlv.write(tag);
        if (content.length < 0x80) {
            tlv.write(content.length);
        } else if (content.length < 0x100) {
            tlv.writeBytes(new byte[] {(byte) 0x81, (byte) content.length});
        } else {
            tlv.writeBytes(new byte[] {(byte) 0x82, (byte) (content.length >> 8), (byte) content.length});
        }
        tlv.writeBytes(content);
        return tlv.toByteArray();
    }

    private static byte[] apdu(int first, int second, byte[] data) {
        ByteArrayOutputStream apdu = new ByteArrayOutputStream();
        apdu.write(first);
        apdu.write(second);
        if (data.length < 0xFF) {
            apdu.write(data.length);
        } else {
            apdu.writeBytes(new byte[] {(byte) 0xFF, (byte) data.length, (byte) (data.length >> 8)});
        }
        apdu.writeBytes(data);
        return apdu.toByteArray();
    }

    /**
     * Sends the command bytes and the data bytes given, with their length between them.
     */
    private void send(int first, int second, int... data) throws IOException {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        send(apdu(first, second, bytes));
    }

    private void send(byte[] apdu) throws IOException {
        System.out.println("--> " + hex(apdu));
        out.write(apdu);
        out.flush();
    }

    private static byte[] intToBcd(int value, int length) {
        byte[] bcd = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            bcd[i] = (byte) ((value % 10) | ((value / 10 % 10) << 4));
            value /= 100;
        }
        return bcd;
    }

    private static int bcdToInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = offset; i < offset + length && i < data.length; i++) {
            value = value * 100 + ((data[i] >> 4) & 0x0F) * 10 + (data[i] & 0x0F);
        }
        return value;
    }

    private static String euro(int cents) {
        return String.format("%d,%02d", cents / 100, cents % 100);
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X ", b));
        }
        return builder.toString();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
