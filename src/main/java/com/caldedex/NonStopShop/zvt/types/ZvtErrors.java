/*
 * Lists protocol error codes, each constant pairing a one-byte code with a German and an English
 * message. Codes are passed as int so hex literals above 0x7F need no cast, then narrowed to a
 * byte, which makes 0x80 and up negative. ZvtEnumHelper indexes the constants by value() and
 * collapses codes 1 to 99 onto PAYMENT_NETWORK_ERROR before looking them up. Constants appear in
 * ascending code order and most names end in their code's hex digits, but ordinal() is not the
 * code, so lookups must go through value().
 */
package com.caldedex.NonStopShop.zvt.types;

/**
 * No two constants share a code, so the map built from them holds one entry per constant, and a
 * byte with no constant resolves to null.
 */
public enum ZvtErrors {
	/**
	 * Code 0 sits below the collapse range, which starts at 1, so a zero byte resolves here
	 * directly.
	 */
	NO_ERROR_00                                                     (0x00, "Aktion erfolgreich/Bereit", "no error"),
	/**
	 * Receives the whole block 0x01 to 0x63: an incoming 0x2A is 42, falls within 1 to 99, is
	 * replaced by 0x01 and lands here, so the specific network code is not kept by the lookup.
	 */
	PAYMENT_NETWORK_ERROR                                           (0x01, "Fehlercodes vom Netzbetreibersystem/Berechtigungssystem", "errorcodes from network-operator system/authorisation-system"),
	/**
	 * 0x64 is 100, the first code past the collapse range, so from here on each constant is found
	 * by its own code.
	 */
	CARD_NOT_READABLE_LRC_PARITY_ERROR_64                              (0x64, "Karte nicht lesbar (LRC-/Parity-Fehler)", "card not readable (LRC-/parity-error)"),
	CARD_DATA_NOT_PRESENT_NEITHER_TRACK_DATA_NOR_CHIP_FOUND_65             (0x65, "Kartendaten nicht vorhanden (Spurdaten oder Chip)", "card-data not present (neither track-data nor chip found)"),
	PROCESSING_ERROR_ALSO_FOR_PROBLEMS_WITH_CARD_READER_MECHANISM_66    (0x66, "Verarbeitungsfehler (evtl. Problem mit Kartenleserverriegelung)", "processing-error (also for problems with card-reader mechanism)"),
	FUNCTION_NOT_PERMITTED_FOR_EC_AND_MAESTRO_CARDS_67                  (0x67, "Funktion nicht für EC/Maestro-Karten zugelassen", "function not permitted for ec- and Maestro-cards"),
	/**
	 * 0x69 has no constant between this entry and the next, so that byte yields null.
	 */
	FUNCTION_NOT_PERMITTED_FOR_CREDIT_AND_TANK_CARDS_68                 (0x68, "Funktion nicht für Kredit-/Flottenkarten", "function not permitted for credit- and tank-cards"),
	//				turnover-file full
	TURNOVER_FILE_FULL_6A                                     (0x6A, "Umsatzspeicher voll", "turnover-file full"),
	// 	function deactivated (PT not registered)
	FUNCTION_DEACTIVATED_PT_NOT_REGISTERED_6B(0x6B, "Funktion deaktiviert (Nicht registriert)", "function deactivated (PT not registered)"),
	//					abort via timeout or abort-key
	ABORT_VIA_TIMEOUT_OR_ABORT_KEY_6C         (0x6C, "Abbruch durch Timeout oder Taste", "abort via timeout or abort-key"),
	//					card in blocked-list
	CARD_IN_BLOCKED_LIST_6E                                    (0x6E, "Karte in Sperrliste", "card in blocked-list"),
	//					wrong currency
	WRONG_CURRENCY_6F                                     (0x6F, "Ungültige Währung", "wrong currency"),
	//				credit not sufficient (chip-card)
	CREDIT_NOT_SUFFICIENT_CHIP_CARD_71                     (0x71, "Guthaben auf Karte zu klein (Chipkarte)", "credit not sufficient (chip-card)"),
	/**
	 * Codes up to 0x7F keep their sign in the byte cast, so value() here equals the literal, 114.
	 */
	CHIP_ERROR_72(0x72, "Fehler im Chip", "chip error"),
	//					card-data incorrect (e.g. country-key check, checksum-error)
	CARD_DATA_INCORRECT_EG_COUNTRY_KEY_CHECK_CHECKSUM_ERROR_73          (0x73, "Ungültige Kartendaten (Länderschlüssel, Luhn-Prüfsumme etc.)", "card-data incorrect (e.g. country-key check, checksum-error)"),
	//				DUKPT engine exhausted
	DUKPT_ENGINE_EXHAUSTED_74        (0x74, "DUKPT engine exhausted", "DUKPT engine exhausted"),
	//				text not authentic
	TEXT_NOT_AUTHENTIC_75           (0x75, "text not authentic", "text not authentic"),
	//				PAN not in white list
	PAN_NOT_IN_WHITE_LIST_76            (0x76, "PAN not in white list", "PAN not in white list"),
	END_OF_DAY_BATCH_NOT_POSSIBLE_77   (0x77, "Kassenschnitt fehlgeschalgen", "end-of-day batch not possible"),
	CARD_EXPIRED_78(0x78, "Karte ist abgelaufen", "card expired"),
	//				card not yet valid
	CARD_NOT_YET_VALID_79             (0x79, "Karte noch nicht gültig", "card not yet valid"),
	//					card unknown
	CARD_UNKNOWN_7A(0x7A, "Unbekannte Karte", "card unknown"),
	//					fallback to magnetic stripe for girocard not possible
	FALLBACK_TO_MAGNETIC_STRIPE_FOR_GIROCARD_NOT_POSSIBLE_7B       (0x7B, "fallback to magnetic stripe for girocard not possible", "fallback to magnetic stripe for girocard not possible"),
	/**
	 * 0x7C is undefined, so that byte yields null; 0x7D is 125, still a positive byte, and the
	 * German text here is shorter than the English.
	 */
	COMMUNICATION_ERROR_COMMUNICATION_MODULE_DOES_NOT_ANSWER_OR_IS_NOT_PRESENT_7D                                (0x7D, "Kommunikationsfehler zum Host", "communication error (communication module does not answer or is not present)"),
	//                  fallback to magnetic stripe not possible, debit advice possible
	FALLBACK_TO_MAGNETIC_STRIPE_NOT_POSSIBLE_DEBIT_ADVICE_POSSIBLE_7E  (0x7E, "fallback to magnetic stripe not possible, debit advice possible", "fallback to magnetic stripe not possible, debit advice possible"),
	//									function not possible
	FUNCTION_NOT_POSSIBLE_83            (0x83, "Funktion nicht möglich", "function not possible"),
	/**
	 * From 0x80 upward the cast wraps: 0x85 is 133, stored as 133 - 256 = -123, which is what
	 * value() returns.
	 */
	KEY_MISSING_85                      (0x85, "Key fehlt", "key missing"),
	/**
	 * Shares both texts with PIN_PAD_DEFECTIVE_ED but has its own code, so each keeps a separate
	 * map entry and a search by message would match two constants.
	 */
	PIN_PAD_DEFECTIVE_89                      (0x89, "PIN-Pad defekt", "PIN-pad defective"),
	//                  ZVT protocol error. e. g. parsing error, mandatory message element missing
	ZVT_PROTOCOL_ERROR_E_G_PARSING_ERROR_MANDATORY_MESSAGE_ELEMENT_MISSING_9A                                   (0x9A, "ZVT protocol error. e. g. parsing error, mandatory message element missing", "ZVT protocol error. e. g. parsing error, mandatory message element missing"),
	/**
	 * value() here is -101, so comparing it with the int literal 0x9B (155) is false; compare with
	 * (byte) 0x9B or with another constant's value().
	 */
	ERROR_FROM_DIAL_UP_COMMUNICATION_FAULT_9B             (0x9B, "Kommunikationsstörung", "error from dial-up/communication fault"),

	/**
	 * To show a code as unsigned hex, mask it: value() & 0xFF turns -100 back into 156, which is
	 * 0x9C.
	 */
	PLEASE_WAIT_9C                                              (0x9C, "Bitte warten...", "please wait"),
	//                          receiver not ready
	RECEIVER_NOT_READY_A0                                    (0xA0, "Empfänger nicht bereit", "receiver not ready"),
	REMOTE_STATION_DOES_NOT_RESPOND_A1                                     (0xA1, "Host antwortet nicht", "remote station does not respond"),
	/**
	 * 0xA2 has no constant, so a byte of 0xA2 resolves to null.
	 */
	NO_CONNECTION_A3                               (0xA3, "Keine Leitung", "no connection"),
	SUBMISSION_OF_GELDKARTE_NOT_POSSIBLE_A4                   (0xA4, "Einreichung GeldKarte nicht möglich", "submission of Geldkarte not possible"),
	MEMORY_FULL_B1                                      (0xB1, "Speicher ist voll", "memory full"),
	MERCHANT_JOURNAL_FULL_B2                         (0xB2, "Händlerjournal ist voll", "merchant-journal full"),
	/**
	 * 0xB3 is skipped before this entry, so that byte also yields null.
	 */
	ALREADY_REVERSED_B4                        (0xB4, "Betrag wurde schon storniert", "already reversed"),
	REVERSAL_NOT_POSSIBLE_B5                    (0xB5, "Storno nicht möglich", "reversal not possible"),
	//                  Vpre-authorisation incorrect (amount too high) or amount wrong
	VPRE_AUTHORISATION_INCORRECT_AMOUNT_TOO_HIGH_OR_AMOUNT_WRONG_B7      (0xB7, "Vorautorisierung falsch oder Betrag falsch", "Vpre-authorisation incorrect (amount too high) or amount wrong"),
	/**
	 * 0xB8 is 184, stored as -72; the collapse check tests 1 <= code, so this negative byte goes
	 * straight to the map.
	 */
	ERROR_PRE_AUTHORISATION_B8                            (0xB8, "Fehler bei der Vorautorisierung", "error pre-authorisation"),
	//                 voltage supply to low (external power supply)
	VOLTAGE_SUPPLY_TO_LOW_EXTERNAL_POWER_SUPPLY_BF     (0xBF, "Spannung zu niedrig", "voltage supply to low (external power supply)"),
	//                 						card locking mechanism defective
	CARD_LOCKING_MECHANISM_DEFECTIVE_C0                   (0xC0, "Kartenleserverriegelung defekt", "card locking mechanism defective"),
	// 							merchant-card locked
	MERCHANT_CARD_LOCKED_C1                              (0xC1, "HK-Sperre", "merchant-card locked"),
	// 							diagnosis required
	DIAGNOSIS_REQUIRED_C2                              (0xC2, "Diagnose erforderlich", "diagnosis required"),
	// 							maximum amount exceeded
	MAXIMUM_AMOUNT_EXCEEDED_C3                      (0xC3, "Maximalbetrag überschritten", "maximum amount exceeded"),
	//                 						card-profile invalid. New card-profiles must be loaded.
	CARD_PROFILE_INVALID_NEW_CARD_PROFILES_MUST_BE_LOADED_C4             (0xC4, "Kartenprofile ungültig.", "card-profile invalid. New card-profiles must be loaded."),
	PAYMENT_METHOD_NOT_SUPPORTED_C5                              (0xC5, "Zahlungsverfahren wird nicht unterstützt", "payment method not supported"),
	CURRENCY_NOT_APPLICABLE_C6                              (0xC6, "Währung nicht verwendbar", "currency not applicable"),
	AMOUNT_TOO_SMALL_C8 (0xC8, "Betrag zu klein", "amount too small"),
	/**
	 * 0xC7 and 0xCA are not defined, so those bytes return null from the lookup.
	 */
	MAX_TRANSACTION_AMOUNT_TOO_SMALL_C9      (0xC9, "Maximaler Transaktionsbetrag zu gering", "max. transaction-amount too small"),
	//                 						function only allowed in EURO
	FUNCTION_ONLY_ALLOWED_IN_EURO_CB                    (0xCB, "Funktion nur in EURO (978) erlaubt", "function only allowed in EURO"),
	//                  						printer not ready
	PRINTER_NOT_READY_CC                                (0xCC, "Drucker nicht bereit", "printer not ready"),
	//             								Cashback not possible
	CASHBACK_NOT_POSSIBLE_CD                        (0xCD, "Cashback not possible", "Cashback not possible"),
	// 											function not permitted for service-cards/bank-customer-cards
	FUNCTION_NOT_PERMITTED_FOR_SERVICE_CARDS_BANK_CUSTOMER_CARDS_D2                      (0xD2, "Funktion für Servicekarten/Bankkundenkarten nicht zugelassen", "function not permitted for service-cards/bank-customer-cards"),
	/**
	 * 0xDC is -36 as a byte; 0xCE to 0xD1 and 0xD3 to 0xDB have no constants.
	 */
	CARD_INSERTED_DC                            (0xDC, "Karte wurde gesteckt", "card inserted"),
	// 									error during card-eject (for motor-insertion reader)
	ERROR_DURING_CARD_EJECT_FOR_MOTOR_INSERTION_READER_DD                              (0xDD, "Fehler beim Karte auswerfen", "error during card-eject (for motor-insertion reader)"),
	// 									error during card-insertion (for motor-insertion reader)
	ERROR_DURING_CARD_INSERTION_FOR_MOTOR_INSERTION_READER_DE                              (0xDE, "Fehler beim Karte einziehen", "error during card-insertion (for motor-insertion reader)"),
	//                  remote-maintenance activated
	REMOTE_MAINTENANCE_ACTIVATED_E0                             (0xE0, "remote-maintenance activated", "remote-maintenance activated"),
	// 									card-reader does not answer / card-reader defective
	CARD_READER_DOES_NOT_ANSWER_CARD_READER_DEFECTIVE_E2                              (0xE2, "Kommunikationsstörung Kartenleser", "card-reader does not answer / card-reader defective"),
	SHUTTER_CLOSED_E3                                  (0xE3, "Cutter geschlossen", "shutter closed"),
	//                  Terminal activation required
	TERMINAL_ACTIVATION_REQUIRED_E4                                      (0xE4, "Terminal activation required", "Terminal activation required"),
	// 									min. one goods-group not found
	MIN_ONE_GOODS_GROUP_NOT_FOUND_E7                              (0xE7, "Warengruppe nicht gefunden", "min. one goods-group not found"),
	// 									no goods-groups-table loaded
	NO_GOODS_GROUPS_TABLE_LOADED_E8                          (0xE8, "Warengruppentabelle nicht geladen", "no goods-groups-table loaded"),
	//                  restriction-code not permitted
	RESTRICTION_CODE_NOT_PERMITTED_E9              (0xE9, "Sperrcode nicht zugelassen", "restriction-code not permitted"),
	// 									card-code not permitted (e.g. card not activated via Diagnosis)
	CARD_CODE_NOT_PERMITTED_EG_CARD_NOT_ACTIVATED_VIA_DIAGNOSIS_EA     (0xEA, "Kartencode nicht zugelassen", "card-code not permitted (e.g. card not activated via Diagnosis)"),
	//                  function not executable (PIN-algorithm unknown)
	FUNCTION_NOT_EXECUTABLE_PIN_ALGORITHM_UNKNOWN_EB                      (0xEB, "Funktion nicht durchführbar", "function not executable (PIN-algorithm unknown)"),
	//                 PIN-processing not possible
	PIN_PROCESSING_NOT_POSSIBLE_EC                             (0xEC, "PIN-Verarbeitung nicht möglich", "PIN-processing not possible"),
	//                 PIN-pad defective
	PIN_PAD_DEFECTIVE_ED                          (0xED, "PIN-Pad defekt", "PIN-pad defective"),
	//									open end-of-day batch present
	OPEN_END_OF_DAY_BATCH_PRESENT_F0                  (0xF0, "Offene Kassenschnitte vorhanden", "open end-of-day batch present"),
	/**
	 * 0xF1 is stored as -15; 0xF2 to 0xF4 have no constants, so the next defined code is 0xF5.
	 */
	EC_CASH_MAESTRO_OFFLINE_ERROR_F1                        (0xF1, "Autorisierung offline Fehler", "ec-cash/Maestro offline error"),
	OPT_ERROR_F5                                       (0xF5, "OPT-Fehler", "OPT-error"),
	//                  OPT-data not available (= OPT personalisation required)
	OPT_DATA_NOT_AVAILABLE_OPT_PERSONALISATION_REQUIRED_F6                          (0xF6, "OPT-Daten nicht vorhanden", "OPT-data not available (= OPT personalisation required)"),
	//                  error transmitting offline-transactions (clearing error)
	ERROR_TRANSMITTING_OFFLINE_TRANSACTIONS_CLEARING_ERROR_FA               (0xFA, "Fehler beim übertragen von Offline-Transaktionen (Clearingfehler)", "error transmitting offline-transactions (clearing error)"),
	TURNOVER_DATA_SET_DEFECTIVE_FB                           (0xFB, "Umsatzdatensatz ungültig", "turnover data-set defective"),
	//                  necessary device not present or defective
	NECESSARY_DEVICE_NOT_PRESENT_OR_DEFECTIVE_FC                      (0xFC, "Gerät nicht vorhanden oder Kommunikationsstörung", "necessary device not present or defective"),
	BAUDRATE_NOT_SUPPORTED_FD                                (0xFD, "Baudrate nicht unterstützt", "baudrate not supported"),
	REGISTER_UNKNOWN_FE                                      (0xFE, "Register unbekannt", "register unknown"),
	/**
	 * 0xFF wraps to -1; the semicolon closes the constant list, so new constants go before it.
	 */
	SYSTEM_ERROR_FF                                          (0xFF, "Systemfehler", "system error");

	/**
	 * Holds the code already narrowed to a signed byte; ZvtEnumHelper boxes it as a Byte map key,
	 * and Byte.equals compares numeric value, so a lookup with the same byte finds it.
	 */
	private final byte value;
	/**
	 * Several constants repeat the English wording here, for example 0x74, 0x75 and 0x9A, so de()
	 * is not always German.
	 */
	private final String textDE;
	private final String textEN;

	/**
	 * Takes int because hex literals such as 0xFF are int and exceed the byte range; narrowing
	 * once here spares a cast on every constant.
	 */
	ZvtErrors(int val, String de, String en) {
		// The cast keeps the low eight bits: 0x64 stays 100, 0xFF becomes -1.
		this.value = (byte) val;
		this.textDE = de;
		this.textEN = en;
	}

	/**
	 * Returns the signed byte; mask with 0xFF for the 0 to 255 range, e.g. SYSTEM_ERROR_FF gives
	 * -1, masked 255.
	 */
	public byte value() {
		return this.value;
	}

	public String de() {
		return this.textDE;
	}

	/**
	 * en() often carries detail dropped from de(), as for 0xC4, where only the English text says
	 * new card profiles must be loaded.
	 */
	public String en() {
		return this.textEN;
	}
}
