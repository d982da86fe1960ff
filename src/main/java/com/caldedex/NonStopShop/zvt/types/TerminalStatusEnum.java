/*
 * Maps each terminal status code to a readable description and a recovery hint. Each constant
 * stores its code narrowed to a byte plus two strings, read back through plain getters. Nothing
 * here looks up a constant by its byte.
 */
package com.caldedex.NonStopShop.zvt.types;

public enum TerminalStatusEnum {

    PT_READY(0x00, "PT Ready", "No action required"),
    INITIALISATION_REQUIRED(0x51, "Initialisation required", "Initialize Terminal"),
    DATE_TIME_INCORRECT(0x62, "Date/time incorrect", "Set Date and Time in PT"),
    PLEASE_WAIT(0x9C, "Please wait", "Just wait"),
    PARTIAL_ISSUE_OF_GOODS(0x9D, "Partial issue of goods", ""),
    MEMORY_FULL(0xB1, "Memoy full", "End of day"),
    MERCHANT_JOURNAL_FULL(0xB2, "Merchant-journal full", "Read File and/or Delete File"),
    VOLTAGE_LOW(0xBF, "Voltage supply too low (external power supply)", "service-technician fix"),
    LOCKING_DEFECT(0xC0, "Card locking mechanism defect", "service-technician fix"),
    MERCHANT_CARD_LOCKED(0xC1, "Merchant card locked",
            "Set Date and Time in PT(time from vending machine) or Diagnosis (time from host). Depending on PT merchant-card re-register and re-attempt, otherwise service-technician fix"),
    DIAGNOSTICS_REQUIRED(0xC2, "Diagnosis required", "Diagnosis"),
    CARD_PROFILE_INVALID(0xC4, "Card-profile invalid. New card-profiles must be loaded",
            "Software-Update (new card profiles can be loaded from the service-computer) or service-technician fix"),
    PRINTER_NOT_READY(0xCC, "Printer not ready", "service-technician fix"),
    CARD_INSERTED(0xDC, "Card inserted", "PT ready. Card can be processed or via „Abort“ ejected."),
    OUT_OF_ORDER(0xDF, "Out-of-order", "service-technician fix"),
    REMOTE_MAINTENANCE(0xE0, "Remote-maintenance activated", "service-technician fix"),
    CARD_NOT_REMOVED(0xE1, "Card not completely removed", "PT ready. Card must be fully extracted."),
    CARD_READER_NOT_ANSWER(0xE2, "Card-reader does not answer / card-reader defective", "service-technician fix"),
    SHUTTER_CLOSED(0xE3, "Shutter closed", ""),
    ACTIVATION_REQUIRED(0xE4, "Terminal activation required", "Service-technician fix"),
    RECONCILIATION_REQUIRED(0xF0, "Reconciliation required", ""),
    OPT_DATA_MISSING(0xF6, "OPT-data not available", "OPT-Personalisation required"),
    /**
     * These three codes are negative and lie outside the positive codes above. After the byte cast
     * they become 0xFE, 0xFF and 0xFD, and no other constant uses those values.
     */
    NO_CONNECTION(-0x02, "No connection to Terminal", "Service-technician fix"),
    UNKNOWN(-0x01, "Unknown State", "service-technician fix"),
    DISABLED(-0x03, "Disabled", "The terminal is not initialized because payment is disabled in config!");

    private final byte value;
    private final String name;
    private final String recovery;

    TerminalStatusEnum(int val, String name, String recovery) {
        // The narrowing cast keeps only the low eight bits, so codes from 0x80 upward are stored
        // as negative bytes. For example, 0xB1 (177) becomes -79, so compare against (byte)
        // literals rather than ints.
        this.value = (byte) val;
        this.name = name;
        this.recovery = recovery;
    }

    public byte getValue() {
        return this.value;
    }
    /**
     * Returns the readable description, not the constant's identifier, which name() still gives.
     */
    public String getName() {
        return this.name;
    }
    public String getRecovery() {
        return this.recovery;
    }
}
