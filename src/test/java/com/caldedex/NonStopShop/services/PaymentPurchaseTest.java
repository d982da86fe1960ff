/*
 * Runs fixed-price purchases end to end against the simulated terminal and core. A purchase is
 * started behind the integrity check, and each product is issued or refused through core replies.
 * The tests then check three things: the amount sent to the terminal, the receipt in the summary
 * window, and the stored cloud report. A further case covers a declined authorization.
 */
package com.caldedex.NonStopShop.services;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.ContextTest;
import com.caldedex.NonStopShop.data.dtos.PurchaseDataDto;
import com.caldedex.NonStopShop.data.models.CloudPurchaseReport;
import com.caldedex.NonStopShop.data.repositories.CloudPurchaseReportRepository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.socket.WebSocketSession;

/**
 * Purchases of fixed-price products behind the integrity check, paid at the terminal.
 */
class PaymentPurchaseTest extends ContextTest {
    @Autowired
    CloudPurchaseReportRepository reports;

    @Test
    void allIssuedCompletesTheAuthorizedAmount() throws Exception {
        // Earlier tests may have left reports, and hasSize(1) must count only this purchase.
        reports.deleteAll();
        startBehindCheck(fixed("p1", "1.50", "19"), fixed("p2", "0.80", "7"));
        // A purchase is already running, so a second start is refused.
        assertThat(posService.startPurchase(new PurchaseDataDto())).as("only from IDLE").isFalse();
        // Products are requested from the core one at a time, in list order.
        assertThat(readyForIssue()).startsWith("/api/v1/issue/ ").contains("\"productId\":\"p1\"");
        core("{\"command\":\"PRODUCT_ISSUED\"}");
        assertThat(readyForIssue()).contains("\"productId\":\"p2\"");
        core("{\"command\":\"PRODUCT_ISSUED\"}");

        String receipt = closeSummary("Artikel p1", "Artikel p2", "2.30 €");
        // The authorization carries the 1.50 + 0.80 = 2.30 € total as BCD cents ending in 02 30.
        assertThat(TERMINAL.received).contains("0601070400000000" + "0230");
        assertThat(receipt).contains("BZT").contains("Booked EUR 230").contains("Gesamt Brutto:              2.30");
        List<CloudPurchaseReport> saved = reports.findAll();
        assertThat(saved).hasSize(1);
        assertThat(saved.get(0).getPurchaseData().getOrderId()).isEqualTo("order-1");
        // The card type comes from the terminal's authorization reply.
        assertThat(saved.get(0).getPurchaseData().getTerminalPaymentInformation().getPaymentAuthorizationInfo().getCardType()).isEqualTo(5);
    }

    @Test
    void someIssuedBooksThePartialAmount() throws Exception {
        startBehindCheck(fixed("p1", "1.50", "19"), fixed("p2", "0.80", "7"));
        readyForIssue();
        core("{\"command\":\"PRODUCT_ISSUED\"}");
        readyForIssue();
        core("{\"error\":\"PRODUCT_UNAVAILABLE\"}");

        String receipt = closeSummary("Artikel p1", "1.50 €");
        // Only p1 was issued, so the partial completion (84 9D) books 150 cents.
        assertThat(TERMINAL.received).contains("849D07040000000001" + "50");
        assertThat(receipt).contains("Booked EUR 150").doesNotContain("Artikel p2");
    }

    @Test
    void noneIssuedAbortsThePayment() throws Exception {
        startBehindCheck(fixed("p1", "1.50", "19"));
        readyForIssue();
        core("{\"command\":\"ISSUE_ABORTED\"}");

        String receipt = closeSummary("0.00 €");
        // With nothing issued, the payment is aborted with 06 B0 00 and no partial completion is
        // sent.
        assertThat(TERMINAL.received).contains("06B000").noneMatch(c -> c.startsWith("849D"));
        assertThat(receipt).doesNotContain("BZT");
    }

    @Test
    void declinedAuthorizationFailsThePurchase() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        WebSocketSession socket = purchaseSocket(messages);
        // The limit is set below the purchase's 150 cents, so the terminal declines the
        // authorization.
        TERMINAL.limit = 100;
        try {
            startBehindCheck(fixed("p1", "1.50", "19"));
            await(() -> messages.stream().anyMatch(m -> m.contains("PAYMENT_FAILED")));
            await(() -> posService.getPosState() == PosState.IDLE);
            // A failed payment never asks the core to issue anything.
            assertThat(CORE_CALLS).isEmpty();
        } finally {
            // The limit is restored in finally, so later tests can pay normally even if an
            // assertion fails.
            TERMINAL.limit = 10000;
            socket.close();
        }
    }
}
