/*
 * Uses the context's simulated terminal to check two kinds of upkeep. If the connection is lost,
 * the terminal is reported as not ready and the system readiness check fails until the terminal
 * registers again. An end-of-day run saves the terminal's admin receipt for upload.
 */
package com.caldedex.NonStopShop.zvt;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.caldedex.NonStopShop.ContextTest;
import com.caldedex.NonStopShop.data.models.CloudEndOfDayReceipt;
import com.caldedex.NonStopShop.data.repositories.CloudEndOfDayReceiptRepository;
import com.caldedex.NonStopShop.error.SystemNotReadyException;
import com.caldedex.NonStopShop.zvt.service.ZvtPaymentService;
import com.caldedex.NonStopShop.zvt.types.TerminalStatusEnum;
import com.caldedex.NonStopShop.zvt.types.ZvtReceiptType;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The terminal's upkeep: status enquiry, reconnection, end of day.
 */
class TerminalUpkeepTest extends ContextTest {
    @Autowired
    ZvtPaymentService zvtPaymentService;
    @Autowired
    CloudEndOfDayReceiptRepository endOfDayReceipts;

    @Test
    void lostTerminalIsNotReadyUntilItRegistersAgain() throws Exception {
        await(() -> zvtPaymentService.getTerminalStatus() == TerminalStatusEnum.PT_READY);
        // The status enquiry carries the password as 01 02 03.
        assertThat(TERMINAL.received).contains("0501050102030302");
        // Closing the peer drops the connection the service holds.
        TERMINAL.close();
        try {
            await(() -> zvtPaymentService.getTerminalStatus() == TerminalStatusEnum.NO_CONNECTION);
            // While the terminal has no connection, the whole system counts as not ready.
            assertThatThrownBy(systemStatusService::checkSystemReady).isInstanceOf(SystemNotReadyException.class).hasMessage("Payment Terminal not ready");
            // Clearing the list leaves only what the service sends after the peer is back.
            TERMINAL.received.clear();
        } finally {
            // The peer is restarted in finally, so later tests have a terminal even if an
            // assertion fails.
            TERMINAL.start();
        }
        await(() -> zvtPaymentService.getTerminalStatus() == TerminalStatusEnum.PT_READY);
        // After reconnecting, the service registers again (06 00) before it sends anything else.
        assertThat(TERMINAL.received.get(0)).startsWith("0600");
    }

    @Test
    void endOfDaySavesTheAdminReceipt() {
        endOfDayReceipts.deleteAll();
        // What the scheduler does at local midnight.
        ((AtomicBoolean) ReflectionTestUtils.getField(zvtPaymentService, "eodNeeded")).set(true);
        // The receipt is saved as not yet uploaded to the cloud, which is what this waits for.
        await(() -> !endOfDayReceipts.findAllByUploadedToCloudIsFalse().isEmpty());
        List<CloudEndOfDayReceipt> saved = endOfDayReceipts.findAll();
        assertThat(saved).hasSize(1);
        assertThat(saved.get(0).getReceipt().getType()).isEqualTo(ZvtReceiptType.ADMIN_RECEIPT);
        assertThat(saved.get(0).getReceipt().toString()).isEqualTo("End of day");
        // End of day is sent as 06 50 with a three-byte password field.
        assertThat(TERMINAL.received).contains("0650" + "03010203");
    }
}
