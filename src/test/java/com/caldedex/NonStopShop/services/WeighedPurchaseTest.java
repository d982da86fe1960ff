/*
 * Runs the weighed product flow through the approve window and the core calls. A 0.805 kg reading
 * is bought, refused or, at 1.500 kg, rejected as too heavy. Each case is followed by its receipt
 * in the summary.
 */
package com.caldedex.NonStopShop.services;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.SkipPaymentContextTest;

import org.junit.jupiter.api.Test;

/**
 * Purchase of a weighed product: zero, issue to the scale, weight and price from the scale's
 * reading, then buy, do not buy, or too heavy.
 */
class WeighedPurchaseTest extends SkipPaymentContextTest {

    @Test
    void buyDeliversFromTheScaleAtTheWeighedPrice() throws Exception {
        weigh("0.805");
        await(() -> button(scaleApproveWindow, "Kaufen") != null);
        // The 0.805 kg reading is shown as 0.305 kg and 0.500 kg, which add up to it. 0.500 kg at
        // 12.90 €/kg gives 6.45 €.
        assertThat(texts(scaleApproveWindow)).contains("0.305kg", "0.500kg", "6.45€");
        button(scaleApproveWindow, "Kaufen").doClick();
        // Buying asks the core to deliver from the scale with a 60000 ms timeout.
        assertThat(nextCoreCall()).isEqualTo("/api/v1/issue/fromScale?timeout=60000 ");
        core("{\"command\":\"PRODUCT_ISSUED\"}");

        // In this printed output the euro sign appears as the character 0x7F.
        assertThat(closeSummary("Artikel w1", "6.45 €")).contains("Artikel w1                6.45 \u007F A", "N 0.500 kg x 12.90");
    }

    @Test
    void doNotBuyRemovesTheProductFromTheScale() throws Exception {
        weigh("0.805");
        await(() -> button(scaleApproveWindow, "Nicht Kaufen") != null);
        button(scaleApproveWindow, "Nicht Kaufen").doClick();
        assertThat(nextCoreCall()).startsWith("/api/v1/issue/removeFromScale");
        core("{\"command\":\"ISSUE_ABORTED\"}");

        assertThat(closeSummary("0.00 €")).doesNotContain("Artikel w1");
    }

    @Test
    void tooHeavyIsNotSold() throws Exception {
        // At 1.500 kg the core is told the product is too heavy, and the approve window closes
        // without offering a purchase.
        weigh("1.500");
        assertThat(nextCoreCall()).startsWith("/api/v1/issue/productToHeavy");
        await(() -> !scaleApproveWindow.isVisible());
        core("{\"command\":\"ISSUE_ABORTED\"}");

        assertThat(closeSummary("0.00 €")).doesNotContain("Artikel w1");
    }
}
