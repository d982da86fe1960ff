package com.caldedex.NonStopShop;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * Starts the service. Headless mode stays off because the windows are Spring beans extending
 * JFrame.
 */
@SpringBootApplication
public class NonStopShopApplication {
    public static void main(String[] args) {
        new SpringApplicationBuilder(NonStopShopApplication.class).headless(false).run(args);
    }
}
