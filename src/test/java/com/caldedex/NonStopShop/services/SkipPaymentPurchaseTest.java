/*
 * With payment skipped, a purchase completes with the terminal disabled. The issue request uses a
 * 120000 ms timeout, and the receipt is marked as a test receipt without the terminal's block.
 */
package com.caldedex.NonStopShop.services;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.SkipPaymentContextTest;
import com.caldedex.NonStopShop.zvt.service.ZvtPaymentService;
import com.caldedex.NonStopShop.zvt.types.TerminalStatusEnum;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * With payment skipped the purchase runs without the terminal and the receipt says so.
 */
class SkipPaymentPurchaseTest extends SkipPaymentContextTest {
    @Autowired
    ZvtPaymentService zvtPaymentService;

    @Test
    void purchaseWithoutTheTerminal() throws Exception {
        assertThat(zvtPaymentService.getTerminalStatus()).isEqualTo(TerminalStatusEnum.DISABLED);
        startBehindCheck(fixed("p1", "1.50", "19"));
        assertThat(readyForIssue()).contains("\"productId\":\"p1\"", "\"timeout\":120000");
        core("{\"command\":\"PRODUCT_ISSUED\"}");

        // BZT appears only on receipts that have the terminal's payment block, so its absence
        // shows the terminal was not used.
        assertThat(closeSummary("Artikel p1", "1.50 €")).contains("Testbeleg - keine Zahlung").doesNotContain("BZT");
    }
}
