/*
 * Binds the properties under the "system" prefix: a payment-skip flag, the core URL, a set of
 * timeouts and the default and receipt languages, each with the default shown.
 */
package com.caldedex.NonStopShop.config;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "system")
@Getter
@Setter
@ToString
public class SystemConfig {
    /**
     * With no initialiser, this flag defaults to false.
     */
    private boolean skipPayment;
    private String coreURL = "http://localhost:8080/";
    private long coreReadyTimeout = 300000;
    private long issueTimeout = 600000;
    private long issueAbortTimeout = 300000;
    private long paymentTimeout = 570000;
    private long issueTimeoutBuffer = 10000;
    /**
     * This minimum and the maximum below form a range of 40000 to 120000 by default, and nothing
     * in this class checks that the minimum stays below the maximum.
     */
    private long issueTimeoutMinimum = 40000;
    private long issueTimeoutMaximum = 120000;
    private long issueFromScaleTimeoutMinimum = 20000;
    private long issueFromScaleTimeoutMaximum = 60000;
    private String defaultLanguage = "de";
    private String receiptLanguage = "de";

}
