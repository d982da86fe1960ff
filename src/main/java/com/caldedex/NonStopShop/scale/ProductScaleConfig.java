/*
 * Holds the product scale settings bound from properties under the productscale prefix; each
 * field's initial value applies when its property is absent.
 */
package com.caldedex.NonStopShop.scale;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "productscale")
@Getter
@Setter
@ToString
public class ProductScaleConfig {
    /**
     * When this is false, ProductScaleService creates its polling thread but never starts it.
     */
    private boolean installed=false;
    private String portName = "/dev/ttyUSB0";
    private int trayWeight = 290;
    private int approveZeroTimeout = 60000;
    private int approveWeightTimeout = 60000;

}
