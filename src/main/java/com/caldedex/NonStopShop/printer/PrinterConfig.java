/*
 * Binds Spring properties under the prefix printer to the device port, the default character size
 * and a width, keeping the initial values shown when a property is absent; Lombok supplies the
 * accessors and the toString that the test print outputs.
 */
package com.caldedex.NonStopShop.printer;

import com.caldedex.NonStopShop.printer.types.CharacterSizeConfig;
import com.caldedex.NonStopShop.printer.types.CharacterType;
import com.caldedex.NonStopShop.printer.types.PrinterMagnification;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "printer")
@Getter
@Setter
@ToString
public class PrinterConfig {
    String port = "/dev/usb/lpNss1";
    /**
     * Returned unchanged by ReceiptPrinterService.getDefaultSize.
     */
    CharacterSizeConfig defaultSize = new CharacterSizeConfig(CharacterType.DOT_12_24, PrinterMagnification.NONE, false, false);
    int printerWidth = 34;
}
