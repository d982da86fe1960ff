/*
 * Maps each one-byte terminal status code to a German and an English text, in the same way as the
 * intermediate status enum. The code is stored as a signed byte and exposed through value(), de()
 * and en(). Several codes, such as 0x51, 0xCC and 0xE0 to 0xE2, also appear in the intermediate
 * status enum with other meanings. A received byte must therefore be matched against the enum for
 * the kind of message it came in.
 */
package com.caldedex.NonStopShop.zvt.types;

public enum ZvtStatus {
    PT_READY_00(0x00, "BZT bereit", "PT ready"),
    INITIALISATION_REQUIRED_51(0x51, "Initialisierung erforderlich", "Initialisation required"),
    DATE_TIME_INCORRECT_62(0x62, "Datum/Zeit falsch", "Date/time incorrect"),
    CONNECTION_ERROR_99(0x99, "Verbindungsfehler", "Connection error"),
    PLEASE_WAIT_EG_SOFTWARE_UPDATE_STILL_RUNNING_9C(0x9C, "Bitte warten (z.B. Software-Update läuft noch)", "Please wait (e.g. software-update still running)"),
    PARTIAL_ISSUE_OF_GOODS_9D(0x9D, "Teilweise Ausgabe von Waren", "Partial issue of goods"),
    MEMORY_FULL_B1(0xB1, "Speicher voll", "Memory full"),
    MERCHANT_JOURNAL_FULL_B2(0xB2, "Händlerjournal voll", "Merchant-journal full"),
    VOLTAGE_SUPPLY_TOO_LOW_EXTERNAL_POWER_SUPPLY_BF(0xBF, "Spannung zu niedrig (externe Spannungsversorgung)", "Voltage supply too low (external power supply)"),
    CARD_LOCKING_MECHANISM_DEFECT_C0(0xC0, "Kartenverriegelung defekt", "Card locking mechanism defect"),
    MERCHANT_CARD_LOCKED_C1(0xC1, "HK-Sperre", "Merchant card locked"),
    DIAGNOSIS_REQUIRED_C2(0xC2, "Diagnose erforderlich", "Diagnosis required"),
    CARD_PROFILE_INVALID_NEW_CARD_PROFILES_MUST_BE_LOADED_C4(0xC4, "Kartenprofile ungültig. Es müssen neue Kartenprofile geladen werden.", "Card-profile invalid. New card-profiles must be loaded."),
    /**
     * 0xCC here means the printer is not ready, while 0xCC in the intermediate status enum is the
     * debit-advice message. The same byte needs the right enum to be read correctly.
     */
    PRINTER_NOT_READY_CC(0xCC, "Drucker nicht bereit", "Printer not ready"),
    CARD_INSERTED_DC(0xDC, "Karte gesteckt", "Card inserted"),
    OUT_OF_ORDER_DF(0xDF, "Außer Betrieb", "Out-of-order"),
    REMOTE_MAINTENANCE_ACTIVATED_E0(0xE0, "Fernwartung aktiv", "Remote-maintenance activated"),
    CARD_NOT_COMPLETELY_REMOVED_E1(0xE1, "Karte nicht vollständig entnommen", "Card not completely removed"),
    CARD_READER_DOES_NOT_ANSWER_CARD_READER_DEFECTIVE_E2(0xE2, "Kartenleser antwortet nicht / Kartenleser defekt", "Card-reader does not answer / card-reader defective"),
    SHUTTER_CLOSED_E3(0xE3, "Shutter geschlossen", "Shutter closed"),
    TERMINAL_ACTIVATION_REQUIRED_E4(0xE4, "Terminalaktivierung erforderlich", "Terminal activation required"),
    /**
     * Unlike the other entries, this one has English text in the German slot.
     */
    RECONCILIATION_REQUIRED_F0(0xF0, "Reconciliation required", "Reconciliation required"),
    OPT_DATA_NOT_AVAILABLE_OPT_PERSONALISATION_REQUIRED_F6(0xF6, "OPT-Daten nicht vorhanden (= OPT-Personalisierung erforderlich)", "OPT-data not available (= OPT-Personalisation required)");

    /**
     * Narrows the int literal to a byte, keeping the low 8 bits. For example, 0x99 is stored as
     * -103.
     */
    ZvtStatus(final int val, final String de, final String en) {
        this.value = (byte) val;

        this.textDE = de;
        this.textEN = en;
    }

    private final byte value;
    private final String textDE;
    private final String textEN;

    /**
     * Returns the signed code. Mask with 0xFF before comparing it with an int literal: (value() &
     * 0xFF) == 0xB1 holds for MEMORY_FULL_B1.
     */
    public byte value() {
        return this.value;
    }

    public String de() {
        return this.textDE;
    }

    public String en() {
        return this.textEN;
    }
}
