/*
 * Checks the state right after startup: the status endpoint reports IDLE with an invalid checksum,
 * and the fraud protection window is shown.
 */
package com.caldedex.NonStopShop;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.ui.FraudProtectionWindow;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

class ApplicationStartTest extends ContextTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    FraudProtectionWindow fraudProtectionWindow;

    @Test
    void startsIdleBehindTheFailedIntegrityCheck() {
        // The JSON is read into a raw Map, so each field is compared as the JSON value it holds.
        Map<?, ?> status = rest.getForObject("/system/status", Map.class);
        assertThat(status.get("posState")).isEqualTo("IDLE");
        assertThat(status.get("checksumValid")).isEqualTo(false);
        assertThat(fraudProtectionWindow.isVisible()).isTrue();
    }
}
