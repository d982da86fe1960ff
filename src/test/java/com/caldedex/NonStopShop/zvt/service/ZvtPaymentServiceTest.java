/*
 * Checks that an approved payment stays approved when the wait-for-issue message cannot be sent.
 * It also checks that a later issue failure still aborts the payment at the terminal.
 */
package com.caldedex.NonStopShop.zvt.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.TerminalPeer;
import com.caldedex.NonStopShop.config.SystemConfig;
import com.caldedex.NonStopShop.zvt.PaymentConfig;
import com.caldedex.NonStopShop.zvt.adapter.ZVTAdapter;
import com.caldedex.NonStopShop.zvt.types.ZvtEnumHelper;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ZvtPaymentServiceTest {

    @Test
    void approvalStandsWhenTheWaitForIssueCannotBeSentAndIsAbortedAtTheTerminal() throws Exception {
        try (TerminalPeer terminal = new TerminalPeer(0)) {
            PaymentConfig config = new PaymentConfig();
            config.setIp("127.0.0.1");
            config.setPort(terminal.port());
            // This service subclass throws on every wait-for-issue send, as a lost connection
            // would.
            ZvtService lostWaitForIssue = new ZvtService(config, new ZvtEnumHelper(), new ZVTAdapter(config)) {
                @Override
                public void sendWaitForIssue() throws IOException {
                    throw new IOException("connection lost");
                }
            };
            ZvtPaymentService payment = new ZvtPaymentService(lostWaitForIssue, config, new ZvtEnumHelper(), null, new SystemConfig());

            // The authorization for 150 cents succeeds even though the wait-for-issue send failed.
            assertThat(payment.startPayment(150)).isTrue();
            // The failed issue makes the service send the abort, 06 B0 00, to the terminal.
            payment.issueFailed();
            assertThat(terminal.received).contains("06B000");
        }
    }
}
