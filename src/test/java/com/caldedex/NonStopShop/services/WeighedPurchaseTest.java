package com.caldedex.NonStopShop.services;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.SkipPaymentContextTest;
import com.caldedex.NonStopShop.scale.ProductScaleConfig;
import com.caldedex.NonStopShop.scale.ProductScaleService;
import com.caldedex.NonStopShop.scale.ProductScaleValue;
import com.caldedex.NonStopShop.ui.ScaleApproveWindow;
import com.caldedex.NonStopShop.ui.ScaleZeroWindow;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Purchase of a weighed product: zero, issue to the scale, weight and price from the scale's
 * reading as the scale hands it on, then buy, do not buy, or too heavy.
 */
class WeighedPurchaseTest extends SkipPaymentContextTest {
    @Autowired
    ScaleZeroWindow scaleZeroWindow;
    @Autowired
    ScaleApproveWindow scaleApproveWindow;
    @Autowired
    ProductScaleService scale;
    @Autowired
    ProductScaleConfig scaleConfig;

    @BeforeEach
    void installScale() {
        scaleConfig.setInstalled(true);
    }

    @AfterEach
    void removeScale() {
        scaleConfig.setInstalled(false);
    }

    /**
     * The scale reports, so the system is ready; then zeroes the scale, has the product issued to it and puts the gross weight on it; the tray
     * weighs 290 g.
     */
    private void weigh(String kilograms) throws Exception {
        await(() -> posService.getPosState() == PosState.IDLE);
        scale.processNewValue(new ProductScaleValue());
        startBehindCheck(weighed("w1"));
        ready();
        await(scaleZeroWindow::isVisible);
        button(scaleZeroWindow, "Bestätigen").doClick();
        assertThat(nextCoreCall()).startsWith("/api/v1/issue/toScale ").contains("\"productId\":\"w1\"").contains("\"timeout\":120000");
        core("{\"command\":\"PRODUCT_ON_SCALE\"}");
        await(scaleApproveWindow::isVisible);
        scale.processNewValue(new ProductScaleValue(new BigDecimal(kilograms), false, false, true));
    }

    @Test
    void buyDeliversFromTheScaleAtTheWeighedPrice() throws Exception {
        weigh("0.805");
        await(() -> button(scaleApproveWindow, "Kaufen") != null);
        assertThat(texts(scaleApproveWindow)).contains("0.305kg", "0.500kg", "6.45€");
        button(scaleApproveWindow, "Kaufen").doClick();
        assertThat(nextCoreCall()).isEqualTo("/api/v1/issue/fromScale?timeout=60000 ");
        core("{\"command\":\"PRODUCT_ISSUED\"}");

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
        weigh("1.500");
        assertThat(nextCoreCall()).startsWith("/api/v1/issue/productToHeavy");
        await(() -> !scaleApproveWindow.isVisible());
        core("{\"command\":\"ISSUE_ABORTED\"}");

        assertThat(closeSummary("0.00 €")).doesNotContain("Artikel w1");
    }
}
