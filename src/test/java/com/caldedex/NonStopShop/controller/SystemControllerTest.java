/*
 * Checks the system endpoints: the status JSON once the terminal is ready, the version screen in
 * the language asked for and its close button, and a test print written to the printer file.
 */
package com.caldedex.NonStopShop.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.ContextTest;
import com.caldedex.NonStopShop.checksum.ChecksumVerificationService;
import com.caldedex.NonStopShop.ui.Translator;
import com.caldedex.NonStopShop.ui.VersionScreen;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SystemControllerTest extends ContextTest {
    @Autowired
    VersionScreen versionScreen;
    @Autowired
    ChecksumVerificationService checksumVerificationService;
    @Autowired
    Translator translator;

    @Test
    @SuppressWarnings("unchecked")
    void statusShowsTerminalScalePosChecksumAndPrinter() {
        // The terminal reports value 0, PT Ready, only after the program has talked to TERMINAL,
        // so the status is polled until it appears.
        await(() -> rest.getForObject("/system/status", String.class).contains("\"value\":0,\"name\":\"PT Ready\""));
        Map<String, Object> status = rest.getForObject("/system/status", Map.class);
        // No scale has reported yet (last contact -1, value 0), the checksum is all zeros and
        // invalid, and the printer file counts as ready with enough paper.
        assertThat(status).containsEntry("scaleLastContact", -1).containsEntry("scaleValue", 0)
                .containsEntry("posState", "IDLE").containsEntry("checksum", "00000000").containsEntry("checksumValid", false)
                .containsEntry("printerReady", true).containsEntry("paperLow", false);
    }

    @Test
    void infoShowsTheVersionScreenInTheLanguageGiven() {
        try {
            rest.getForObject("/system/info?lang=en", String.class);
            await(() -> versionScreen.isVisible() && texts(versionScreen).contains("System Information"));
            assertThat(String.join("\n", texts(versionScreen))).contains("Software Version: 3.1.2", "Software check OK: false");
        } finally {
            // The language is set back to de, because other tests in this shared context look for
            // German texts such as Schließen.
            rest.getForObject("/system/info?lang=de", String.class);
        }
    }

    @Test
    void versionScreenClosesWithItsButtonFromTheStart() {
        // Built directly rather than taken from the context; it is expected to show its close
        // button without any request.
        VersionScreen shown = new VersionScreen(checksumVerificationService, translator);
        try {
            await(() -> button(shown, translator.get("software_info.close")) != null);
            button(shown, translator.get("software_info.close")).doClick();
            assertThat(shown.isVisible()).isFalse();
        } finally {
            // Disposed here, since this window is not managed by Spring.
            shown.dispose();
        }
    }

    @Test
    void testPrintReachesThePrinter() throws Exception {
        rest.put("/system/testprint", null);
        // Read as ISO-8859-1, the printed test page contains the version line with its tab.
        assertThat(Files.readString(PRINTER_FILE.toPath(), StandardCharsets.ISO_8859_1)).contains("Software version:\t 3.1.2");
    }
}
