package com.caldedex.NonStopShop;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.scale.ProductScaleConfig;
import com.caldedex.NonStopShop.scale.ProductScaleService;
import com.caldedex.NonStopShop.scale.ProductScaleValue;
import com.caldedex.NonStopShop.services.PosState;
import com.caldedex.NonStopShop.ui.ScaleApproveWindow;
import com.caldedex.NonStopShop.ui.ScaleZeroWindow;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

/**
 * The application context with payment skipped (system.skip-payment=true): purchases run without
 * the terminal.
 */
@TestPropertySource(properties = "system.skip-payment=true")
public abstract class SkipPaymentContextTest extends ContextTest {
    @Autowired
    protected ScaleZeroWindow scaleZeroWindow;
    @Autowired
    protected ScaleApproveWindow scaleApproveWindow;
    @Autowired
    protected ProductScaleService scale;
    @Autowired
    protected ProductScaleConfig scaleConfig;

    @AfterEach
    void removeScale() {
        scaleConfig.setInstalled(false);
    }

    /**
     * With a scale installed that reports, so the system is ready: a purchase of a weighed product
     * whose zero is confirmed, which the core issues to the scale, and which then weighs the gross
     * kilograms given as the scale hands them on; the tray weighs 290 g.
     */
    protected void weigh(String kilograms) throws Exception {
        scaleConfig.setInstalled(true);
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
}
