/*
 * Mutable printer condition flags, all starting false; Lombok @Data supplies accessors and the
 * toString the service logs and prints, while the polling thread in ReceiptPrinterService writes
 * them and print calls read notReady.
 */
package com.caldedex.NonStopShop.printer.adapter;

import lombok.Data;

@Data
public class PrinterStatus {
    private boolean printerError = false;
    private boolean overTemp = false;
    private boolean flashError = false;
    private boolean stalled = false;
    private boolean paperOut = false;
    private boolean paperLow = false;
    private boolean paperMark = false;
    private boolean paperInChute = false;
    private boolean headRaised = false;
    private boolean systemFailure = false;
    private boolean powerFailure = false;
    private boolean notReady = false;
}
