/*
 * Maps each one-byte intermediate status code to a fixed pair of display texts, German first and
 * English second. Each constant passes its code as an int, which the constructor narrows to a
 * byte. The three accessors just return the stored values. The constants fall into three groups: a
 * low block from 0x00 to 0x2C, a block from 0x41 to 0x69 that is mostly the low block with a
 * remove-card line added, and a high block from 0xC7 to 0xFF. The constants in the high block have
 * negative byte values.
 */
package com.caldedex.NonStopShop.zvt.types;

public enum ZvtIntermediateStatus {
    /**
     * Arguments are the code, then the German text, then the English text. The hex suffix on each
     * constant name repeats its code.
     */
    PT_IS_WAITING_FOR_AMOUNT_CONFIRMATION_00(0x00, "BZT wartet auf Betragbestätigung", "PT is waiting for amount-confirmation"),
    /**
     * 0x01 and 0x02 are separate codes with identical texts in both languages, so the code cannot
     * be recovered from the text.
     */
    PLEASE_WATCH_PIN_PAD_01(0x01, "Bitte Anzeigen auf dem PIN-Pad beachten", "Please watch PIN-Pad"),
    PLEASE_WATCH_PIN_PAD_02(0x02, "Bitte Anzeigen auf dem PIN-Pad beachten", "Please watch PIN-Pad"),
    NOT_ACCEPTED_03(0x03, "Vorgang nicht möglich", "Not accepted"),
    PT_IS_WAITING_FOR_RESPONSE_FROM_FEP_04(0x04, "BZT wartet auf Antwort vom FEP", "PT is waiting for response from FEP"),
    PT_IS_SENDING_AUTO_REVERSAL_05(0x05, "BZT sendet Autostorno", "PT is sending auto-reversal"),
    PT_IS_SENDING_POST_BOOKINGS_06(0x06, "BZT sendet Nachbuchungen", "PT is sending post-bookings"),
    CARD_NOT_ADMITTED_07(0x07, "Karte nicht zugelassen", "Card not admitted"),
    CARD_UNKNOWN_UNDEFINED_08(0x08, "Karte unbekannt / undefiniert", "Card unknown / undefined"),
    EXPIRED_CARD_09(0x09, "Karte verfallen", "Expired card"),
    INSERT_CARD_0A(0x0A, "Karte einstecken oder vorhalten", "Insert card"),
    PLEASE_REMOVE_CARD_0B(0x0B, "Bitte Karte entnehmen!", "Please remove card!"),
    CARD_NOT_READABLE_0C(0x0C, "Karte nicht lesbar", "Card not readable"),
    PROCESSING_ERROR_0D(0x0D, "Vorgang abgebrochen", "Processing error"),
    /**
     * 0x0E and 0x17 share the English text "Please wait..." but have different German texts, so
     * the two languages do not map one-to-one.
     */
    PLEASE_WAIT_0E(0x0E, "Vorgang wird bearbeitet bitte warten...", "Please wait..."),
    PT_IS_COMMENCING_AN_AUTOMATIC_END_OF_DAY_BATCH_0F(0x0F, "BZT leitet einen automatischen Kassenabschluss ein", "PT is commencing an automatic end-of-day batch"),
    INVALID_CARD_10(0x10, "Karte ungültig", "Invalid card"),
    BALANCE_DISPLAY_11(0x11, "Guthabenanzeige", "Balance display"),
    SYSTEM_MALFUNCTION_12(0x12, "Systemfehler", "System malfunction"),
    PAYMENT_NOT_POSSIBLE_13(0x13, "Zahlung nicht möglich", "Payment not possible"),
    CREDIT_NOT_SUFFICIENT_14(0x14, "Guthaben nicht ausreichend", "Credit not sufficient"),
    INCORRECT_PIN_15(0x15, "Geheimzahl falsch", "Incorrect PIN"),
    LIMIT_NOT_SUFFICIENT_16(0x16, "Limit nicht ausreichend", "Limit not sufficient"),
    PLEASE_WAIT_17(0x17, "Bitte warten...", "Please wait..."),
    PIN_TRY_LIMIT_EXCEEDED_18(0x18, "Geheimzahl zu oft falsch", "PIN try limit exceeded"),
    CARD_DATA_INCORRECT_19(0x19, "Kartendaten falsch", "Card-data incorrect"),
    SERVICE_MODE_1A(0x1A, "Servicemodus", "Service-mode"),
    APPROVED_PLEASE_FILL_UP_1B(0x1B, "Zahlung erfolgt. Bitte tanken", "Approved. Please fill-up"),
    APPROVED_PLEASE_TAKE_GOODS_1C(0x1C, "Zahlung erfolgt. Bitte Ware entnehmen", "Approved. Please take goods"),
    DECLINED_1D(0x1D, "Autorisierung nicht möglich", "Declined"),
    /**
     * Codes jump from 0x1D to 0x26 here, so the codes in between have no constant in this enum.
     */
    PT_IS_WAITING_FOR_INPUT_OF_THE_MOBILE_NUMBER_26(0x26, "BZT wartet auf Eingabe der Mobilfunknummer", "PT is waiting for input of the mobile-number"),
    PT_IS_WAITING_FOR_REPEAT_OF_MOBILE_NUMBER_27(0x27, "BZT wartet auf Wiederholung der Mobilfunknummer", "PT is waiting for repeat of mobile number"),
    CURRENCY_SELECTION_PLEASE_WAIT_28(0x28, "Währungsauswahl, bitte warten...", "Currency selection, please wait..."),
    LANGUAGE_SELECTION_PLEASE_WAIT_29(0x29, "Sprachauswahl, bitte warten...", "Language selection, please wait..."),
    FOR_LOADING_PLEASE_INSERT_CARD_2A(0x2A, "Zum Laden Karte einstecken", "For loading please insert card"),
    EMERGENCY_TRANSACTION_PLEASE_WAIT_2B(0x2B, "Offline-Notbetrieb, bitte warten", "Emergency transaction, please wait"),
    APPLICATION_SELECTION_PLEASE_WAIT_2C(0x2C, "Auswahl Debit/Kredit, bitte warten", "Application selection, please wait"),

    /**
     * For most entries in this block, the code is a low-block code plus 0x40 and the text is that
     * entry's text with "\nBitte Karte entnehmen!" or "\nPlease remove card!" appended. For
     * example, 0x03 + 0x40 = 0x43 gives "Not accepted\nPlease remove card!". The embedded '\n'
     * separates two display lines, so a renderer must split on it.
     */
    PLEASE_WATCH_PIN_PAD_PLEASE_REMOVE_CARD_41(0x41, "Bitte Anzeigen auf dem PIN-Pad beachten\nBitte Karte entnehmen!", "Please watch PIN-Pad\nPlease remove card!"),
    PLEASE_WATCH_PIN_PAD_PLEASE_REMOVE_CARD_42(0x42, "Bitte Anzeigen auf dem PIN-Pad beachten\nBitte Karte entnehmen!", "Please watch PIN-Pad\nPlease remove card!"),
    NOT_ACCEPTED_PLEASE_REMOVE_CARD_43(0x43, "Vorgang nicht möglich\nBitte Karte entnehmen!", "Not accepted\nPlease remove card!"),
    PT_IS_WAITING_FOR_RESPONSE_FROM_FEP_PLEASE_REMOVE_CARD_44(0x44, "BZT wartet auf Antwort vom FEP\nBitte Karte entnehmen!", "PT is waiting for response from FEP\nPlease remove card!"),
    PT_IS_SENDING_AUTO_REVERSAL_PLEASE_REMOVE_CARD_45(0x45, "BZT sendet Autostorno\nBitte Karte entnehmen!", "PT is sending auto-reversal\nPlease remove card!"),
    PT_IS_SENDING_POST_BOOKING_PLEASE_REMOVE_CARD_46(0x46, "BZT sendet Nachbuchungen\nBitte Karte entnehmen!", "PT is sending post-booking\nPlease remove card!"),
    CARD_NOT_ADMITTED_PLEASE_REMOVE_CARD_47(0x47, "Karte nicht zugelassen\nBitte Karte entnehmen!", "Card not admitted\nPlease remove card!"),
    CARD_UNKNOWN___UNDEFINED_PLEASE_REMOVE_CARD_48(0x48, "Karte unbekannt / undefiniert\nBitte Karte entnehmen!", "Card unknown / undefined\nPlease remove card!"),
    EXPIRED_CARD_PLEASE_REMOVE_CARD_49(0x49, "Karte verfallen\nBitte Karte entnehmen!", "Expired card\nPlease remove card!"),
    /**
     * 0x4A breaks the +0x40 pattern: 0x0A asks to insert the card, but this entry has only a
     * generic unknown text.
     */
    UNKNOWN_4A(0x4A, "Unbekannt", "Unknown"),
    /**
     * 0x4B carries the same texts as 0x0B, because 0x0B already is the remove-card message.
     */
    PLEASE_REMOVE_CARD_4B(0x4B, "Bitte Karte entnehmen!", "Please remove card!"),
    CARD_NOT_READABLE_PLEASE_REMOVE_CARD_4C(0x4C, "Karte nicht lesbar\nBitte Karte entnehmen!", "Card not readable\nPlease remove card!"),
    PROCESSING_ERROR_PLEASE_REMOVE_CARD_4D(0x4D, "Vorgang abgebrochen\nBitte Karte entnehmen!", "Processing error\nPlease remove card!"),
    PLEASE_WAIT_PLEASE_REMOVE_CARD_4E(0x4E, "Vorgang wird bearbeitet bitte warten\nBitte Karte entnehmen!", "Please wait\nPlease remove card!"),
    PT_IS_COMMENCING_AN_AUTOMATIC_END_OF_DAY_BATCH_PLEASE_REMOVE_CARD_4F(0x4F, "BZT leitet einen automatischen Kassenabschluss ein\nBitte Karte entnehmen!", "PT is commencing an automatic end-of-day batch\nPlease remove card!"),
    INVALID_CARD_PLEASE_REMOVE_CARD_50(0x50, "Karte ungültig\nBitte Karte entnehmen!", "Invalid card\nPlease remove card!"),
    BALANCE_DISPLAY_PLEASE_REMOVE_CARD_51(0x51, "Guthabenanzeige\nBitte Karte entnehmen!", "Balance display\nPlease remove card!"),
    SYSTEM_MALFUNCTION_PLEASE_REMOVE_CARD_52(0x52, "Systemfehler\nBitte Karte entnehmen!", "System malfunction\nPlease remove card!"),
    PAYMENT_NOT_POSSIBLE_PLEASE_REMOVE_CARD_53(0x53, "Zahlung nicht möglich\nBitte Karte entnehmen!", "Payment not possible\nPlease remove card!"),
    CREDIT_NOT_SUFFICIENT_PLEASE_REMOVE_CARD_54(0x54, "Guthaben nicht ausreichend\nBitte Karte entnehmen!", "Credit not sufficient\nPlease remove card!"),
    INCORRECT_PIN_PLEASE_REMOVE_CARD_55(0x55, "Geheimzahl falsch\nBitte Karte entnehmen!", "Incorrect PIN\nPlease remove card!"),
    LIMIT_NOT_SUFFICIENT_PLEASE_REMOVE_CARD_56(0x56, "Limit nicht ausreichend\nBitte Karte entnehmen!", "Limit not sufficient\nPlease remove card!"),
    PLEASE_WAIT_PLEASE_REMOVE_CARD_57(0x57, "Bitte warten...\nBitte Karte entnehmen!", "Please wait...\nPlease remove card!"),
    PIN_TRY_LIMIT_EXCEEDED_PLEASE_REMOVE_CARD_58(0x58, "Geheimzahl zu oft falsch\nBitte Karte entnehmen!", "PIN try limit exceeded\nPlease remove card!"),
    CARD_DATA_INCORRECT_PLEASE_REMOVE_CARD_59(0x59, "Kartendaten falsch\nBitte Karte entnehmen!", "Card-data incorrect\nPlease remove card!"),
    SERVICE_MODE_PLEASE_REMOVE_CARD_5A(0x5A, "Servicemodus\nBitte Karte entnehmen!", "Service-mode\nPlease remove card!"),
    APPROVED_PLEASE_FILL_UP_PLEASE_REMOVE_CARD_5B(0x5B, "Autorisierung erfolgt. Bitte tanken\nBitte Karte entnehmen!", "Approved. Please fill-up\nPlease remove card!"),
    APPROVED_PLEASE_TAKE_GOODS_PLEASE_REMOVE_CARD_5C(0x5C, "Zahlung erfolgt. Bitte Ware entnehmen\nBitte Karte entnehmen!", "Approved. Please take goods\nPlease remove card!"),
    DECLINED_PLEASE_REMOVE_CARD_5D(0x5D, "Autorisierung nicht möglich\nBitte Karte entnehmen!", "Declined\nPlease remove card!"),
    /**
     * 0x5E has no low-block counterpart and no remove-card line.
     */
    SIGNAL_OF_CONTACTLESS_CARD_ACCESS_FINISHED_5E(0x5E, "BZT hat das Lesen der kontaktlosen Karte beendet", "Signal of Contactless Card access finished"),
    PT_IS_WAITING_FOR_INPUT_OF_THE_MOBIL_NUMBER_PLEASE_REMOVE_CARD_66(0x66, "BZT wartet auf Eingabe der Mobilfunknummer\nBitte Karte entnehmen!", "PT is waiting for input of the mobil-number\nPlease remove card!"),
    PT_IS_WAITING_FOR_REPEAT_OF_THE_MOBIL_NUMBER_PLEASE_REMOVE_CARD_67(0x67, "BZT wartet auf Wiederholung der Mobilfunknummer\nBitte Karte entnehmen!", "PT is waiting for repeat of the mobil-number\nPlease remove card!"),

    /**
     * 0x68 and 0x69 follow the remove-card block in numbering but add no remove-card line.
     */
    PT_HAS_DETECTED_CUSTOMER_CARD_INSERTION_68(0x68, "BZT hat Einstecken der Kundenkarte erkannt", "PT has detected customer card insertion"),
    PLEASE_SELECT_DCC_69(0x69, "Bitte DCC auswählen", "Please select DCC"),

    /**
     * All codes from here on are 0x80 or higher, so the byte cast makes them negative. For
     * example, 0xC7 is stored as -57.
     */
    PT_IS_WAITING_FOR_INPUT_OF_THE_MILEAGE_C7(0xC7, "BZT wartet auf Eingabe des Kilometerstands", "PT is waiting for input of the mileage"),
    PT_IS_WAITING_FOR_CASHIER_C8(0xC8, "BZT wartet auf Kassierer", "PT is waiting for cashier"),
    PT_IS_COMMENCING_AN_AUTOMATIC_DIAGNOSIS_C9(0xC9, "BZT leitet eine automatische Diagnose ein", "PT is commencing an automatic diagnosis"),
    PT_IS_COMMENCING_AN_AUTOMATIC_INITIALISATION_CA(0xCA, "BZT leitet eine automatische Initialisierung ein", "PT is commencing an automatic initialisation"),
    MERCHANT_JOURNAL_FULL_CB(0xCB, "Händlerjournal voll", "Merchant-journal full"),
    DEBIT_ADVICE_NOT_POSSIBLE_PIN_REQUIRED_CC(0xCC, "Lastschrift nicht möglich, PIN notwendig", "Debit advice not possible, PIN required"),

    CONNECTING_DIAL_UP_D2(0xD2, "DFÜ-Verbindung wird hergestellt", "Connecting dial-up"),
    DIAL_UP_CONNECTION_MADE_D3(0xD3, "DFÜ-Verbindung besteht", "Dial-up connection made"),

    PT_IS_WAITING_FOR_APPLICATION_SELECTION_E0(0xE0, "BZT wartet auf Anwendungsauswahl", "PT is waiting for application-selection"),
    PT_IS_WAITING_FOR_LANGUAGE_SELECTION_E1(0xE1, "BZT wartet auf Sprachauswahl", "PT is waiting for language-selection"),
    PT_REQUESTS_TO_USE_THE_CLEANING_CARD_E2(0xE2, "BZT fordert auf, die Reinigungskarte zu benutzen", "PT requests to use the cleaning card"),
    OFFLINE_F1(0xF1, "Offline", "Offline"),
    ONLINE_F2(0xF2, "Online", "Online"),
    OFFLINE_TRANSACTION_F3(0xF3, "Offline-Transaktion", "Offline-Transaction"),
    /**
     * The last constant ends with a semicolon, which must stay before the constructor. 0xFF is
     * stored as -1.
     */
    FURTHER_INFORMATION_IN_TLV_CONTAINER_FF(0xFF, "Erweiterte Informationen im TLV-Container", "Further information in TLV-Container");

    /**
     * Taking an int lets every constant use a plain hex literal above 0x7F without its own cast.
     * The (byte) cast keeps only the low 8 bits.
     */
    ZvtIntermediateStatus(final int val, final String de, final String en) {
        this.value = (byte) val;

        this.textDE = de;
        this.textEN = en;
    }

    /**
     * Signed byte holding the code as it appears on the wire.
     */
    private final byte value;
    private final String textDE;
    private final String textEN;

    /**
     * Returns the signed byte, so a comparison with a received byte works directly. For an int
     * comparison, mask first: for 0xC8 this returns -56, so value() == 0xC8 is false while
     * (value() & 0xFF) == 0xC8 is true.
     */
    public byte value() {
        return this.value;
    }

    /**
     * German display text. For codes in the 0x41 block it may contain a '\n' line break.
     */
    public String de() {
        return this.textDE;
    }

    /**
     * English display text, with the same line structure as the German one.
     */
    public String en() {
        return this.textEN;
    }
}
