/*
 * Groups the four settings that ReceiptPrinterDocument.setSize packs into one ESC ! mode byte;
 * Lombok @Data adds getters, setters and equality.
 */
package com.caldedex.NonStopShop.printer.types;

import lombok.Data;

@Data
public class CharacterSizeConfig {
    CharacterType characterType;
    PrinterMagnification magnification;
    /**
     * setSize sets bit 4 of the mode byte for doubleHeight and bit 5 for doubleWidth.
     */
    boolean doubleWidth,doubleHeight;
    public CharacterSizeConfig(CharacterType characterType,PrinterMagnification magnification,boolean doubleWidth,boolean doubleHeight) {
        this.characterType=characterType;
        this.magnification=magnification;
        this.doubleWidth=doubleWidth;
        this.doubleHeight=doubleHeight;
    }
}
