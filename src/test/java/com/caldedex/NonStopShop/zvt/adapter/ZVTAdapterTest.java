/*
 * Feeds raw bytes over a loopback socket to a connected ZVTAdapter. The check is that APDUs are
 * cut out correctly when two of them arrive in one write, and when one APDU's data arrives over
 * two writes.
 */
package com.caldedex.NonStopShop.zvt.adapter;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.ContextTest;
import com.caldedex.NonStopShop.zvt.PaymentConfig;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class ZVTAdapterTest {

    @Test
    void joinedAndPartialDataAreSplitIntoApdus() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address.
        try (ServerSocket terminal = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PaymentConfig config = new PaymentConfig();
            config.setIp("127.0.0.1");
            config.setPort(terminal.getLocalPort());
            ZVTAdapter adapter = new ZVTAdapter(config);
            List<String> apdus = new CopyOnWriteArrayList<>();
            adapter.addListener(apdu -> apdus.add(apdu.toString()));
            // The connection completes against the listen backlog, so accept is called only
            // afterwards.
            assertThat(adapter.openConnection()).isTrue();
            try (Socket socket = terminal.accept()) {
                OutputStream out = socket.getOutputStream();
                // 80 00 00 is a complete APDU with no data. 06 D3 05 announces five data bytes but
                // only two follow, so the adapter holds that APDU back.
                out.write(HexFormat.of().parseHex("80000006D3050102"));
                out.flush();
                ContextTest.await(() -> apdus.size() == 1);
                // The remaining three bytes complete the five, and the second APDU is delivered.
                out.write(HexFormat.of().parseHex("030405"));
                out.flush();
                ContextTest.await(() -> apdus.size() == 2);
            }
            // Each APDU prints as hex bytes, each followed by a space.
            assertThat(apdus).containsExactly("80 00 00 ", "06 D3 05 01 02 03 04 05 ");
            adapter.closeConnection();
        }
    }
}
