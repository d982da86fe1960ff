/*
 * Stand-in for the Soehnle product scale (a device these machines do not have). It talks over the
 * far end of a pseudo-terminal pair made by socat, whose other end is linked at /dev/ttyUSB0 where
 * the program looks for the scale. It answers what ProductScaleService sends: <F> starts sending
 * readings (five a second), <K007K> sets zero, <T> tares, <TC> clears the tare. The gross weight
 * in grams is read from a file that the tester writes (that is how a person puts a product on the
 * scale); a reading is that weight less zero and tare, with the underload flag when it is
 * negative and the overload flag above 9.999 kg, in the form the program parses: flags for
 * underload, overload and still at positions 1 to 3, then N, the weight in kg with one digit, a
 * comma and three decimals, and "kg".
 * Run: java stubs/ScaleStub.java <pseudo-terminal> <weight file>
 */
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ScaleStub {
    private final RandomAccessFile port;
    private final Path weightFile;
    private volatile boolean sending = false;
    private int zero = 0;
    private int tare = 0;
    private int lastNet = Integer.MIN_VALUE;

    ScaleStub(RandomAccessFile port, Path weightFile) {
        this.port = port;
        this.weightFile = weightFile;
    }

    public static void main(String[] args) throws Exception {
        try (RandomAccessFile port = new RandomAccessFile(args[0], "rw")) {
            ScaleStub scale = new ScaleStub(port, Path.of(args[1]));
            Thread sender = new Thread(scale::sendReadings);
            sender.setDaemon(true);
            sender.start();
            System.out.println("Scale stand-in on " + args[0] + ", weight in grams from " + args[1]);
            scale.readCommands();
        }
    }

    private void readCommands() throws IOException {
        StringBuilder command = new StringBuilder();
        int b;
        while ((b = port.read()) != -1) {
            if (b == '<') {
                command.setLength(0);
            } else if (b == '>') {
                execute(command.toString());
            } else {
                command.append((char) b);
            }
        }
    }

    private synchronized void execute(String command) throws IOException {
        System.out.println("command <" + command + ">");
        switch (command) {
            case "F" -> {
                sending = true;
                sendReading();
            }
            case "K007K" -> {
                zero = grossWeight();
                tare = 0;
            }
            case "T" -> tare = grossWeight() - zero;
            case "TC" -> tare = 0;
            default -> System.out.println("unknown command " + command);
        }
    }

    private void sendReadings() {
        while (true) {
            try {
                Thread.sleep(200);
                if (sending) {
                    sendReading();
                }
            } catch (Exception e) {
                System.out.println("error sending reading: " + e.getMessage());
            }
        }
    }

    private synchronized void sendReading() throws IOException {
        int net = grossWeight() - zero - tare;
        boolean underload = net < 0;
        boolean overload = net > 9999;
        boolean still = net == lastNet;
        lastNet = net;
        int shown = underload || overload ? 0 : net;
        String reading = String.format("S%d%d%dN%d,%03dkg", underload ? 1 : 0, overload ? 1 : 0, still ? 1 : 0, shown / 1000, shown % 1000);
        port.write(reading.getBytes(StandardCharsets.US_ASCII));
    }

    private int grossWeight() {
        try {
            return Integer.parseInt(Files.readString(weightFile).trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }
}
