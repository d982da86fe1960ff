/*
 * Runs the scale service against a scale simulated on a serial line. socat joins two
 * pseudo-terminals, and the program probes one of them for the scale. A daemon thread answers on
 * the other end as the scale would. The thread records every command it receives and replies to
 * <F> with weight readings. The test then checks three things: the probe found the port, the
 * readings were parsed into values in order, and the zero, tare and clear-tare calls reached the
 * scale.
 */
package com.caldedex.NonStopShop.scale;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.ContextTest;
import com.caldedex.NonStopShop.serial.SerialPortMapper;

import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The scale on a serial line: a socat pseudo-terminal pair whose one end is linked at
 * /dev/ttyUSB9, where the program probes for the scale, and whose other end the test answers on
 * as the scale does.
 */
class ScaleTest {
    /**
     * The process id in the path keeps runs on the same machine from sharing one link.
     */
    private final Path scaleSide = Path.of(System.getProperty("java.io.tmpdir"), "scale-test-" + ProcessHandle.current().pid());
    /**
     * The answer thread writes this list while the test thread polls it, so it must be safe for
     * concurrent use.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private Process socat;

    @AfterEach
    void stopSocat() {
        // Ending socat closes both pseudo-terminals, which makes the answer thread's read fail and
        // its loop end.
        socat.destroy();
    }

    @Test
    void portFoundByProbingReadingsParsedCommandsSent() throws Exception {
        // Both ends are raw with echo off, so each side reads only the bytes the other side wrote.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyUSB9", "pty,raw,echo=0,link=" + scaleSide).start();
        // The links appear only after socat has started, so opening the scale end any earlier
        // would fail.
        ContextTest.await(() -> Files.exists(scaleSide) && Files.exists(Path.of("/dev/ttyUSB9")));
        RandomAccessFile scale = new RandomAccessFile(scaleSide.toFile(), "rw");
        Thread answer = new Thread(() -> answer(scale));
        // A daemon thread blocked in read cannot keep the test JVM alive.
        answer.setDaemon(true);
        answer.start();

        ProductScaleConfig config = new ProductScaleConfig();
        config.setInstalled(true);
        SerialPortMapper mapper = new SerialPortMapper(config);
        ProductScaleService service = new ProductScaleService(new SoehnleScaleAdapter(mapper), config);
        List<ProductScaleValue> values = new CopyOnWriteArrayList<>();
        service.addListener(values::add);

        // The probe's single reading plus the six listed readings make at least six values once
        // the listed ones are in.
        ContextTest.await(() -> values.size() >= 6);
        assertThat(mapper.getScalePort()).isEqualTo("ttyUSB9");
        // The flag digits after S map, in order, to the three booleans. For example, S011 gives
        // false, true, true. The decimal comma becomes a point with three places, and the overload
        // reading's 9,999 is reported as zero.
        assertThat(values).containsSubsequence(
                new ProductScaleValue(BigDecimal.ZERO, true, false, false),
                new ProductScaleValue(BigDecimal.ZERO, false, true, true),
                new ProductScaleValue(new BigDecimal("2.345"), false, false, false),
                new ProductScaleValue(new BigDecimal("12.345"), false, false, false),
                new ProductScaleValue(new BigDecimal("-0.250"), false, false, false),
                new ProductScaleValue(new BigDecimal("1.234"), false, false, true));
        // The last reading is still 1.234 kg, which is 1234 g.
        assertThat(service.getValue().getValueGramm()).isEqualTo(1234);

        service.setZero();
        service.tara();
        service.clearTara();
        // The commands may arrive in any order, so the check uses containsAll and not an ordered
        // match.
        ContextTest.await(() -> commands.containsAll(List.of("<K007K>", "<T>", "<TC>")));
    }

    /**
     * The probe's <F> gets one reading; the next <F> the readings: underload, overload (still),
     * moving 2.345 kg, 12.345 kg and -0.250 kg, still 1.234 kg.
     */
    private void answer(RandomAccessFile scale) {
        try {
            StringBuilder command = new StringBuilder();
            int b;
            // Bytes are gathered until '>', which ends each command.
            while ((b = scale.read()) != -1) {
                command.append((char) b);
                if (b != '>') {
                    continue;
                }
                commands.add(command.toString());
                if (command.toString().equals("<F>")) {
                    // The first <F> is the one just added only while it is the only <F> recorded,
                    // so only the probe gets the single reading.
                    String readings = commands.indexOf("<F>") == commands.size() - 1 ? "S001N0,000kg"
                            : "S100N0,000kgS011N9,999kgS000N2,345kgS000N12,345kgS000N-0,250kgS001N1,234kg";
                    scale.write(readings.getBytes(StandardCharsets.US_ASCII));
                }
                // The buffer is cleared so the next command starts empty.
                command.setLength(0);
            }
        } catch (Exception ignored) {
            // socat ended
        }
    }
}
