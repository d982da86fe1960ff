/*
 * Builds customer receipts from purchase products through the context's printer. The test reads
 * the printer document's text and checks the layout: product grouping, weighed lines, the total
 * and the tax table in German and English.
 */
package com.caldedex.NonStopShop.services;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.ContextTest;
import com.caldedex.NonStopShop.config.OwnerInfo;
import com.caldedex.NonStopShop.config.SystemConfig;
import com.caldedex.NonStopShop.data.dtos.PurchaseProduct;
import com.caldedex.NonStopShop.printer.PrinterConfig;
import com.caldedex.NonStopShop.printer.Services.ReceiptPrinterService;
import com.caldedex.NonStopShop.ui.Translator;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The receipt's layout, with the context's printer and a printer width of 34.
 */
class CustomerReceiptServiceTest extends ContextTest {
    @Autowired
    ReceiptPrinterService printer;

    /**
     * The total is passed in as 11.75 and not derived from the products. The document is read
     * after createCustomerReceipt has filled it.
     */
    private String receipt(String language, PurchaseProduct... products) {
        SystemConfig config = new SystemConfig();
        config.setReceiptLanguage(language);
        CustomerReceiptService service = new CustomerReceiptService(printer, new PrinterConfig(), new OwnerInfo(), new Translator(config));
        service.createCustomerReceipt(List.of(products), new BigDecimal("11.75"));
        return service.getPrinterDocument().getDocument();
    }

    private static PurchaseProduct delivered(PurchaseProduct product) {
        product.setDelivered(true);
        return product;
    }

    @Test
    void groupsFixedPricesListsWeightsAndSumsTaxes() {
        // The receipt prints this product as net 0.500 kg at 12.90 €/kg, and 0.500 × 12.90 = 6.45
        // €.
        PurchaseProduct weighed = delivered(weighed("w1"));
        weighed.setScaleValue(805, 290);
        PurchaseProduct denied = delivered(fixed("p3", "9.00", "19"));
        denied.setDenied(true);
        PurchaseProduct deniedUnit = delivered(fixed("p1", "1.50", "19"));
        deniedUnit.setDenied(true);
        // The denied p1 is not counted: three delivered p1 units make 3 × 1.50 = 4.50 €, and the
        // denied p3 is omitted entirely.
        String receipt = receipt("de", delivered(fixed("p1", "1.50", "19")), delivered(fixed("p2", "0.80", "7")),
                delivered(fixed("p1", "1.50", "19")), delivered(fixed("p1", "1.50", "19")), weighed, denied, deniedUnit);

        // Tax letters follow the rates present, lowest first. Here A is 7 % with gross 0.80 + 6.45
        // = 7.25, net 7.25 / 1.07 ≈ 6.78 and VAT 0.47. B is 19 % with gross 4.50, net 3.78 and VAT
        // 0.72. The single-rate receipt below gets A for 19 %.
        assertThat(receipt).contains(
                " Artikel p1                4.50 € B\n",
                "   3x  1.50 €/stk" + " ".repeat(18) + "\n",
                " Artikel p2                0.80 € A\n",
                " Artikel w1                6.45 € A\n",
                "   N 0.500 kg x 12.90 €/kg         \n",
                " Gesamt Brutto:             11.75 €\n",
                " A  7.0 %   6.78 €  0.47 €   7.25 €\n",
                " B 19.0 %   3.78 €  0.72 €   4.50 €\n");
        assertThat(receipt).doesNotContain("Artikel p3");
    }

    @Test
    void receiptLanguageComesFromTheConfiguration() {
        // The same layout uses the English labels when the receipt language is "en".
        assertThat(receipt("en", delivered(fixed("p1", "1.50", "19"))))
                .contains(" Item p1                   1.50 € A\n", "Total gross:", "  VAT     Net      VAT     Gross ", "Date: ");
    }
}
