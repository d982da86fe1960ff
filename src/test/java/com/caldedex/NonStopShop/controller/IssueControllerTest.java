package com.caldedex.NonStopShop.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.SkipPaymentContextTest;

import org.junit.jupiter.api.Test;

/**
 * POST /issue/update: the core's error reaches PosService before its command, and a machine fault
 * ends the purchase.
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
}
