/*
 * Checks the Translator's fallback: unknown languages give English for both UI texts and receipt
 * texts, while the UI starts in German whatever the receipt language is.
 */
package com.caldedex.NonStopShop.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.config.SystemConfig;

import org.junit.jupiter.api.Test;

class TranslatorTest {

    @Test
    void unknownLanguagesFallBackToEnglish() {
        SystemConfig config = new SystemConfig();
        config.setReceiptLanguage("xx");
        Translator translator = new Translator(config);
        // The receipt language "xx" does not change the UI, which starts in German.
        assertThat(translator.get("summary.close")).isEqualTo("Schließen");
        translator.setLanguage("xx");
        assertThat(translator.get("summary.close")).isEqualTo("Close");
        assertThat(translator.getLatestLanguage()).isEqualTo("xx");
        // Receipt texts for the unknown receipt language also fall back to English.
        assertThat(translator.getReceiptTranslation("receipt.total_gross")).isEqualTo("Total gross");
    }
}
