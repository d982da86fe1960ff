package com.caldedex.NonStopShop.services;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.SkipPaymentContextTest;
import com.caldedex.NonStopShop.config.SystemConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A product is not issued, nor delivered from the scale, when too little of the payment time is
 * left for it (payment timeout less the buffer below the minimum).
 */
class PosServiceTimeoutTest extends SkipPaymentContextTest {
    @Autowired
    SystemConfig systemConfig;

    @AfterEach
    void restore() {
        systemConfig.setPaymentTimeout(570000);
    }

    @Test
    void noIssueWithTooLittlePaymentTimeLeft() throws Exception {
        systemConfig.setPaymentTimeout(45000);
        startBehindCheck(fixed("p1", "1.50", "19"));
        ready();

        assertThat(closeSummary("0.00 €")).doesNotContain("Artikel p1");
        assertThat(CORE_CALLS).isEmpty();
    }

    @Test
    void noDeliveryFromTheScaleWithTooLittlePaymentTimeLeft() throws Exception {
        weigh("0.805");
        await(() -> button(scaleApproveWindow, "Kaufen") != null);
        systemConfig.setPaymentTimeout(25000);
        button(scaleApproveWindow, "Kaufen").doClick();

        assertThat(nextCoreCall()).startsWith("/api/v1/issue/removeFromScale");
        assertThat(closeSummary("0.00 €")).doesNotContain("Artikel w1");
    }
}
