/*
 * Checks two formatting rules of the receipt printer document: a character size setting becomes
 * one ESC ! command whose argument byte packs all four settings, and text is wrapped into lines of
 * a fixed width.
 */
package com.caldedex.NonStopShop.printer.types;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class ReceiptPrinterDocumentTest {

    @Test
    void sizeIsPackedIntoOneByte() {
        ReceiptPrinterDocument document = new ReceiptPrinterDocument();
        document.setSize(new CharacterSizeConfig(CharacterType.DOT_12_24, PrinterMagnification.X2, true, true));
        // The argument byte is 1 + 4 + 16 + 32 = 0x35.
        assertThat(document.getDocument()).isEqualTo(new String(new byte[] {0x1B, 0x21, 1 | 1 << 2 | 1 << 4 | 1 << 5}));
    }

    @Test
    void textIsSplitIntoLinesOfTheWidthGiven() {
        ReceiptPrinterDocument document = new ReceiptPrinterDocument();
        document.addTextAutoLF("abcdefg", 3);
        // Width 3 wraps "abcdefg" into abc, def and g, and each line is stored with one leading
        // space.
        assertThat(document.getLines()).containsExactly(" abc", " def", " g");
    }
}
