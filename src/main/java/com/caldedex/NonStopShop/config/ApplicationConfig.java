package com.caldedex.NonStopShop.config;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Bound from application.* properties; application.version comes from the project version.
 */
@Configuration
@ConfigurationProperties(prefix = "application")
@Getter
@Setter
@ToString
public class ApplicationConfig {
    private String version = "";
}
