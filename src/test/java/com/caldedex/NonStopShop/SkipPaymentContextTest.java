package com.caldedex.NonStopShop;

import org.springframework.test.context.TestPropertySource;

/**
 * The application context with payment skipped (system.skip-payment=true): purchases run without
 * the terminal.
 */
@TestPropertySource(properties = "system.skip-payment=true")
public abstract class SkipPaymentContextTest extends ContextTest {
}
