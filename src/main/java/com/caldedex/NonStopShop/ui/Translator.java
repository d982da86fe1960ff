/*
 * Holds three in-memory key-to-text tables (German, English and French) and looks up UI and
 * receipt strings in them. Two selections are kept apart: the receipt table is fixed in the
 * constructor from the configured receipt language, while the UI table starts at the configured
 * default language and can be switched later through setLanguage. An unknown language code falls
 * back to English and logs a warning. Lookups return whatever the selected HashMap holds, so a key
 * missing from a table yields null.
 */
package com.caldedex.NonStopShop.ui;

import com.caldedex.NonStopShop.config.SystemConfig;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class Translator {

    private static final Logger log = LoggerFactory.getLogger(Translator.class);

    /**
     * The last code passed to setLanguage, kept verbatim even when it was unknown and English was
     * chosen; the summary window compares it with "de".
     */
    private String latestLanguage = "";
    /**
     * The three tables hold the same key set; a key added to only one of them returns null from
     * get whenever another language is active.
     */
    private final Map<String, String> german = new HashMap<>();
    private final Map<String, String> english = new HashMap<>();
    private final Map<String, String> french = new HashMap<>();
    /**
     * The table used by get; it is one of the three maps once the constructor has finished.
     */
    private Map<String, String> current;
    /**
     * The table used for receipts, set once in the constructor and never changed by setLanguage.
     */
    private Map<String, String> receiptLanguage;
    /**
     * The raw configured receipt code, returned as is even when the lookup fell back to English.
     */
    private String receiptLanguageCode;

    public Translator(SystemConfig systemConfig)  {
        receiptLanguageCode = systemConfig.getReceiptLanguage();
        // Only references are assigned here; the maps are filled below, and lookups still see
        // those entries because they go through the same map objects. A null receipt language
        // makes this String switch throw a NullPointerException.
        switch (systemConfig.getReceiptLanguage()) {
            case "en":
                receiptLanguage = english;
                break;
            case "de":
                receiptLanguage = german;
                break;
            case "fr":
                receiptLanguage = french;
                break;
            default:
                log.warn("Unknown language Key for receipt {}. Use english lang!", systemConfig.getReceiptLanguage());
                receiptLanguage = english;
                break;
        }

        german.put("fraud_window.message", "Softwareintegrität konnte nicht bestätigt werden. Betrieb gesperrt!");
        german.put("software_info.title", "NSS-POS System Informationen");
        german.put("software_info.version", "Software Version: ");
        german.put("software_info.checksum", "Software Prüfsumme: ");
        german.put("software_info.checksum_ok", "Software Prüfung OK: ");
        german.put("software_info.header", "System Informationen");
        german.put("software_info.close", "Schließen");
        german.put("software_info.manufacturer", "Hersteller: ");
        german.put("software_info.certificate", "Testzertifikatsnummer: ");
        german.put("scale_zero.title", "Scale Zero Confirmation.");
        german.put("scale_zero.message", "Bitte bestätigen Sie, dass die Waage korrekt auf 0 gesetzt wurde.");
        german.put("scale_zero.set_again", "Erneut Null setzen");
        german.put("scale_zero.submit", "Bestätigen");
        german.put("scale_approve.title", "Produktgewicht und Preisübersicht");
        german.put("scale_approve.wait", "Produkt wird jetzt abgewogen, bitte warten...");
        german.put("scale_approve.dont_buy", "Nicht Kaufen");
        german.put("scale_approve.buy", "Kaufen");
        german.put("scale_approve.scale_value", "Bruttogewicht");
        german.put("scale_approve.tare_value", "Taraeingabewert");
        german.put("scale_approve.product_weight", "Nettogewicht");
        german.put("scale_approve.base_price", "Basispreis");
        german.put("scale_approve.product_price", "Produktpreis");
        german.put("summary.title", "Kauf abgeschlossen");
        german.put("summary.close", "Schließen");
        german.put("summary.total", "Verkaufspreis");
        german.put("receipt.positions", "Positionen");
        german.put("receipt.euro_per_pcs", "€/stk");
        german.put("receipt.total_gross", "Gesamt Brutto");
        // All three tax headers are 33 characters wide, spaces included; keep that padding when
        // editing them.
        german.put("receipt.tax_header", "  MwSt    Netto    MwSt    Brutto");
        german.put("receipt.date", "Datum");

        english.put("fraud_window.message", "Software integrity could not be confirmed. Operation blocked!");
        english.put("software_info.title", "NSS-POS System information");
        english.put("software_info.version", "Software Version: ");
        english.put("software_info.checksum", "Software checksum: ");
        english.put("software_info.checksum_ok", "Software check OK: ");
        english.put("software_info.header", "System Information");
        english.put("software_info.close", "close");
        english.put("software_info.manufacturer", "Manufacturer: ");
        english.put("software_info.certificate", "Test certificate number: ");
        english.put("scale_zero.title", "Scale Zero Confirmation.");
        english.put("scale_zero.message", "Please confirm that the scale has been correctly set to 0.");
        english.put("scale_zero.set_again", "Set zero again");
        english.put("scale_zero.submit", "Confirm");
        english.put("scale_approve.title", "Product weight and price overview");
        english.put("scale_approve.wait", "Product is now being weighed, please wait...");
        english.put("scale_approve.dont_buy", "Do not buy");
        english.put("scale_approve.buy", "buy");
        english.put("scale_approve.scale_value", "Gross value");
        english.put("scale_approve.tare_value", "Preset tare");
        english.put("scale_approve.product_weight", "net value");
        english.put("scale_approve.base_price", "Base price");
        english.put("scale_approve.product_price", "Product price");
        english.put("summary.title", "Purchase completed");
        english.put("summary.close", "Close");
        english.put("summary.total", "Price total");
        english.put("receipt.positions", "Positions");
        english.put("receipt.euro_per_pcs", "€/pcs");
        english.put("receipt.total_gross", "Total gross");
        english.put("receipt.tax_header", "  VAT     Net      VAT     Gross ");
        english.put("receipt.date", "Date");

        french.put("fraud_window.message", "L'intégrité du logiciel n'a pas pu être confirmée. Opération bloquée !");
        french.put("software_info.title", "NSS-POS System l'information");
        french.put("software_info.version", "Version du logiciel: ");
        french.put("software_info.checksum", "Somme de contrôle du logiciel: ");
        french.put("software_info.checksum_ok", "Vérification du logiciel OK: ");
        french.put("software_info.header", "Informations sur le système");
        french.put("software_info.close", "fermer");
        french.put("software_info.manufacturer", "Fabricant: ");
        french.put("software_info.certificate", "Numéro du certificat d'essai: ");
        french.put("scale_zero.title", "Confirmation du zéro de l'échelle.");
        french.put("scale_zero.message", "Veuillez confirmer que la balance a été correctement réglée sur 0.");
        french.put("scale_zero.set_again", "Remettre à zéro");
        french.put("scale_zero.submit", "Confirmer");
        french.put("scale_approve.title", "Aperçu du poids et du prix des produits");
        french.put("scale_approve.wait", "Le produit est en cours de pesée, veuillez patienter...");
        french.put("scale_approve.dont_buy", "Ne pas acheter");
        french.put("scale_approve.buy", "acheter");
        french.put("scale_approve.scale_value", "Brut");
        french.put("scale_approve.tare_value", "tare prédéterminée");
        french.put("scale_approve.product_weight", "net");
        french.put("scale_approve.base_price", "Prix de base");
        french.put("scale_approve.product_price", "Prix du produit");
        french.put("summary.title", "Achat terminé");
        french.put("summary.close", "Fermer");
        french.put("summary.total", "Prix à payer");
        french.put("receipt.positions", "Positions");
        french.put("receipt.euro_per_pcs", "€/pc");
        french.put("receipt.total_gross", "Total brut");
        french.put("receipt.tax_header", "  TVA     Net      TVA     Brut  ");
        french.put("receipt.date", "Date");

        // Selects the UI table last; an unknown default code takes the same English fallback and
        // warning as a later setLanguage call.
        setLanguage(systemConfig.getDefaultLanguage());
    }

    /**
     * Returns null when the key is absent from the active table, and callers such as label
     * constructors then receive null text.
     */
    public String get(String key) {
        return current.get(key);
    }
    /**
     * Reads from the receipt table, which is independent of the language chosen for the UI.
     */
    public String getReceiptTranslation(String key) {
        return receiptLanguage.get(key);
    }

    /**
     * Stores the raw code first, so getLatestLanguage returns it even when the fallback is taken;
     * switching here never affects receipt translations.
     */
    public void setLanguage(String languageKey) {
        latestLanguage = languageKey;
        switch (languageKey) {
            case "en":
                current = english;
                break;
            case "de":
                current = german;
                break;
            case "fr":
                current = french;
                break;
            default:
                log.warn("Unknown language Key {}. Use english lang!", languageKey);
                current = english;
                break;
        }
    }

    public String getLatestLanguage() {
        return latestLanguage;
    }

    public String getReceiptLanguageCode() {
        return receiptLanguageCode;
    }
}
