/*
 * Binds the properties under the "owner" prefix to the name, address, phone and tax-ID lines. Each
 * initialiser is used when its property is absent.
 */
package com.caldedex.NonStopShop.config;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "owner")
@Getter
@Setter
@ToString
public class OwnerInfo {
    private String name="Max Mustermann";
    private String secondNameLine="";
    private String streetAndNumber="Musterstr. 123";
    private String zipAndCity="12345 Musterdorf";
    private String phoneNumber="0123/456789345";
    private String ustid="USt-ID: DE123456789";
}
