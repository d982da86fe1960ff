package com.caldedex.NonStopShop.printer;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.config.ApplicationConfig;
import com.caldedex.NonStopShop.printer.Services.ReceiptPrinterService;
import com.caldedex.NonStopShop.printer.adapter.PrinterStatus;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The printer's status through the printer stand-in library: no reply marks it not ready and
 * reopens the port, and prints are skipped; a reply's flag bytes set the status.
 */
class ReceiptPrinterStatusTest {

    @Test
    void noReplyMarksNotReadyAndReopensThenTheReplySetsTheFlags() throws Exception {
        PrinterConfig config = new PrinterConfig();
        config.setPort("/nonexistent/printer");
        ReceiptPrinterService printer = new ReceiptPrinterService(config, new ApplicationConfig());
        printer.checkState();
        assertThat(printer.getStatus().isNotReady()).isTrue();
        assertThat(printer.getStatus().isSystemFailure()).isTrue();

        File port = File.createTempFile("printer", ".out");
        config.setPort(port.getPath());
        printer.checkState();
        printer.cut(false);
        assertThat(port).as("reopened, but not ready: the print is skipped").isEmpty();
        printer.checkState();
        assertThat(printer.getStatus()).isEqualTo(new PrinterStatus());
        printer.cut(false);
        assertThat(port).isNotEmpty();
    }
}
