/*
 * Drives a receipt printer through the native ExoAPI: constructing the bean opens the configured
 * port and starts a thread that, every 10 seconds, sends a status request, decodes the reply into
 * the shared PrinterStatus and reopens the port when no reply arrives. Print calls turn documents
 * into ISO-8859-1 bytes and write them only while the handle is open and the last decoded status
 * says ready. Writing, opening and status checks synchronize on the service instance, so a print
 * and a status round-trip don't interleave on the port.
 */
package com.caldedex.NonStopShop.printer.Services;

import com.caldedex.NonStopShop.config.ApplicationConfig;
import com.caldedex.NonStopShop.printer.PrinterConfig;
import com.caldedex.NonStopShop.printer.adapter.ExoAPI;
import com.caldedex.NonStopShop.printer.adapter.PrinterStatus;
import com.caldedex.NonStopShop.printer.types.CharacterSizeConfig;
import com.caldedex.NonStopShop.printer.types.CharacterType;
import com.caldedex.NonStopShop.printer.types.PrinterMagnification;
import com.caldedex.NonStopShop.printer.types.ReceiptPrinterDocument;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ReceiptPrinterService implements Runnable {
    private static final Logger log = LoggerFactory.getLogger (ReceiptPrinterService.class);
    private final PrinterConfig _config;
    private final ApplicationConfig _applicationConfig;
    /**
     * Native handle from exo_api_printer_open; printBytes treats values <= 0 as not open, while
     * initialize closes any value >= 0 before reopening.
     */
    private long _printerHandle;
    private final PrinterStatus _status = new PrinterStatus();
    /**
     * Set after a missing status reply so that repeated open failures are not logged again; a
     * successful open clears it.
     */
    private boolean _reconnecting = false;
    private Thread ownThread;

    public ReceiptPrinterService(final PrinterConfig config, final ApplicationConfig applicationConfig) {
        _config = config;
        _applicationConfig = applicationConfig;
        log.info("Load ExoAPI lib: " + ExoAPI.INSTANCE.exo_api_get_library_info());
        // -1 makes the first initialize skip the close call.
        _printerHandle = -1;
        initialize();

        // The thread runs the endless polling loop in run and is named after this class.
        ownThread = new Thread(this, getClass().getSimpleName());
        ownThread.start();
    }

    private synchronized void printBytes(byte[] data) {
        // Jobs are dropped, not queued, when there is no handle or the last polled status says not
        // ready.
        if (_printerHandle<=0) {
            log.warn("Printer no initialized. Skip this print");
            return;
        }
        if (_status.isNotReady()) {
            log.warn("Printer is not ready. Skip this print");
            log.warn(_status.toString());
            return;
        }
        ExoAPI.INSTANCE.exo_api_printer_write (_printerHandle, data, data.length, 1000);
    }

    private void printString(String data) {
        // Fixup Ä,Ö,Ü,€
        data = data.replace('ä','Ä');
        data = data.replace('ö','Ö');
        data = data.replace('ü','Ü');
        data = data.replace('€','\u007F');

        log.debug("Print string: " + data);
        // ISO-8859-1 gives exactly one byte per character, so the byte count equals the string
        // length.
        printBytes(data.getBytes (StandardCharsets.ISO_8859_1));
    }

    public synchronized void initialize () {
        // Any previous handle is closed first, so repeated calls from checkState replace it rather
        // than keep two open.
        if (_printerHandle>=0) ExoAPI.INSTANCE.exo_api_printer_close(_printerHandle);

        _printerHandle = ExoAPI.INSTANCE.exo_api_printer_open (_config.getPort ());
        if (_printerHandle <= 0) {
            // On failure the handle stays <= 0, so printBytes skips jobs until a later checkState
            // reopens; while reconnecting the error is not logged again.
            if (!_reconnecting) log.error ("Unable to open printer on port: " + _config.getPort ());
        } else {
            log.info("Printer initialized: " + _printerHandle);
            _reconnecting  = false;
        }
    }

    public void cut(boolean fullCut) {
        byte[] bytes = {0x1B, (byte) 0xF0, 0x06, 0x01, 0x01};
        // The last byte selects the cut: 1 by default, 2 when fullCut is true.
        if (fullCut) bytes[4] = 2;
        printBytes (bytes);
    }

    /**
     * Reset the printer to default config
     */
    public void resetPrinter () {
        byte[] bytes = {0x1B, 0x40};
        printBytes (bytes);
    }

    public void testPrint() {
        ReceiptPrinterDocument d = new ReceiptPrinterDocument ();
        d.setSize (new CharacterSizeConfig (CharacterType.DOT_12_24, PrinterMagnification.NONE, false, false));

        d.LF ();
        d.addText ("Software version:");d.TAB();
        d.addText(_applicationConfig.getVersion ()); d.LF ();

        d.addText ("Printer configureation: "); d.LF ();
        // Configuration and status text is wrapped at 34 columns by addTextAutoLF.
        d.addTextAutoLF (_config.toString (), 34);
        d.LF ();

        d.addText ("Printer status: "); d.LF ();
        d.addTextAutoLF (_status.toString (), 34);

        // The banner uses the smaller DOT_08_16 type; each art line starts with a tab for
        // indentation.
        d.setSize (new CharacterSizeConfig (CharacterType.DOT_08_16, PrinterMagnification.NONE, false, false));
        d.addText ("\t  _   _ \n" +
                   "\t | \\ | |\n" +
                   "\t |  \\| |\n" +
                   "\t | . ` |\n" +
                   "\t | |\\  |\n" +
                   "\t |_| \\_|\n");

        d.addText ("\t  ___  \n" +
                   "\t  / _ \\ \n" +
                   "\t | (_) |\n" +
                   "\t  \\___/ \n");

        d.addText ("\t  _ __  \n" +
                   "\t | '_ \\ \n" +
                   "\t | | | |\n" +
                   "\t |_| |_|\n");
        d.LF ();

        d.addText ("\t   _____ \n" +
                   "\t  / ____|\n" +
                   "\t | (___  \n" +
                   "\t  \\___ \\ \n" +
                   "\t  ____) |\n" +
                   "\t |_____/\n");
        d.addText ("\t  _   \n" +
                   "\t | |  \n" +
                   "\t | |_ \n" +
                   "\t | __|\n" +
                   "\t | |_ \n" +
                   "\t  \\__|\n");
        d.addText ("\t   ___  \n" +
                   "\t  / _ \\ \n" +
                   "\t | (_) |\n" +
                   "\t  \\___/ \n");
        d.addText ("\t  _ __  \n" +
                   "\t | '_ \\ \n" +
                   "\t | |_) |\n" +
                   "\t | .__/ \n" +
                   "\t | |    \n" +
                   "\t |_|\n");
        d.LF ();

        d.addText ("\t   _____ \n" +
                   "\t  / ____|\n" +
                   "\t | (___  \n" +
                   "\t  \\___ \\ \n" +
                   "\t  ____) |\n" +
                   "\t |_____/\n");
        d.addText ("\t  _     \n" +
                   "\t | |    \n" +
                   "\t | |__  \n" +
                   "\t | '_  \n" +
                   "\t | | | |\n" +
                   "\t |_| |_|\n");
        d.addText ("\t   ___  \n" +
                   "\t  / _ \\ \n" +
                   "\t | (_) |\n" +
                   "\t  \\___/ \n");
        d.addText ("\t  _ __  \n" +
                   "\t | '_ \\ \n" +
                   "\t | |_) |\n" +
                   "\t | .__/ \n" +
                   "\t | |    \n" +
                   "\t |_|\n");
        d.LF ();
        // Size is restored to DOT_12_24 so the document ends in the usual type before being sent.
        d.setSize (new CharacterSizeConfig (CharacterType.DOT_12_24, PrinterMagnification.NONE, false, false));
        // The whole test page goes out in one write, followed by a partial cut.
        printString (d.getDocument ());
        cut (false);
    }

    public void printDocument(final ReceiptPrinterDocument document) {
        printString(document.getDocument ());
    }

    /**
     * Send a status request to the printer. Bytes 4 and 5 of the response contain the status flags
     */
    public synchronized void checkState() {
        ExoAPI.INSTANCE.exo_api_printer_clear (_printerHandle);
        byte[] request = {0x1D, 0x61, 0x01};
        ExoAPI.INSTANCE.exo_api_printer_write (_printerHandle, request, request.length, 1000);

        // Wait for response
        byte[] response = new byte[100];
        // Reads up to 100 bytes with a 1000 ms timeout; num is the count received.
        int num = ExoAPI.INSTANCE.exo_api_printer_read (_printerHandle, response, response.length, 1000);
        // No reply marks the printer failed and not ready, so printBytes drops jobs, then reopens
        // the port; only the first failure in a row logs an error, and the zeroed response skips
        // the flag parsing below.
        if (num == 0) {
            if (!_reconnecting) log.error ("Unable to get status Information from printer. Try to reconnect.");
            _reconnecting = true;
            _status.setSystemFailure (true);
            _status.setNotReady (true);
            initialize ();
        }
        // Process status flags
        if (response[2] == 0x02) {
            _status.setPrinterError ((response[4] & 0x01) > 0);
            _status.setOverTemp ((response[4] & 0x02) > 0);
            _status.setFlashError ((response[4] & 0x04) > 0);
            _status.setStalled ((response[4] & 0x08) > 0);
            _status.setPaperOut ((response[4] & 0x10) > 0);
            _status.setPaperLow ((response[4] & 0x20) > 0);
            _status.setPaperMark ((response[4] & 0x40) > 0);
            _status.setPaperInChute ((response[4] & 0x80) > 0);

            // Bits 0x02, 0x04, 0x20 and 0x40 of byte 5 are not read.
            _status.setHeadRaised ((response[5] & 0x01) > 0);
            _status.setSystemFailure ((response[5] & 0x08) > 0);
            _status.setPowerFailure ((response[5] & 0x10) > 0);
            // notReady is the flag printBytes checks before writing.
            _status.setNotReady ((response[5] & 0x80) > 0);
        }
    }

    public CharacterSizeConfig getDefaultSize() {
        return _config.getDefaultSize ();
    }

    /**
     * Returns the live object that the polling thread keeps updating, not a snapshot.
     */
    public PrinterStatus getStatus() {
        return _status;
    }


    @Override
    public void run() {
        while (true) {
            try {
            // Sleeping comes before each poll, so the first check runs 10 s after construction;
            // until then the flags are all false and prints go through.
            TimeUnit.SECONDS.sleep(10);
            checkState();
            } catch (Exception e) {
                log.error("Error in printer service thread {}", e.getMessage());
            }
        }
    }
}
