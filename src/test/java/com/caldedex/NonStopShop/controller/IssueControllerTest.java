package com.caldedex.NonStopShop.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.SkipPaymentContextTest;
import com.caldedex.NonStopShop.services.PosState;

import org.junit.jupiter.api.Test;

/**
 * POST /issue/update: the core's error reaches PosService before its command, a machine fault
 * ends the purchase, and a product's error counts only while a product is issued.
 */
class IssueControllerTest extends SkipPaymentContextTest {

    @Test
    void machineFaultEndsThePurchaseBeforeTheCommandCounts() throws Exception {
        startBehindCheck(fixed("p1", "1.50", "19"), fixed("p2", "0.80", "7"));
        readyForIssue();
        core("{\"error\":\"TRASH_FULL\",\"command\":\"PRODUCT_ISSUED\"}");

        assertThat(closeSummary("0.00 €")).doesNotContain("Artikel p1");
        assertThat(CORE_CALLS).isEmpty();
    }

    @Test
    void productErrorWhileIdleStartsNoIssue() {
        await(() -> posService.getPosState() == PosState.IDLE);
        core("{\"error\":\"ROBOT_BUSY\"}");
        assertThat(posService.getPosState()).isEqualTo(PosState.IDLE);
    }
}
