/*
 * Builds a customer receipt and sends it to the receipt printer. createCustomerReceipt starts a
 * new document held in a field and fills it with the owner header, the product lines, the gross
 * total, a per-rate tax table and the date. addZvtReceipt or addNoPaymentNotice can then append a
 * footer, and printAndCut prints it. Because the document is shared state, createCustomerReceipt
 * must run before the other methods, and each call replaces the previous document.
 */
package com.caldedex.NonStopShop.services;

import com.caldedex.NonStopShop.config.OwnerInfo;
import com.caldedex.NonStopShop.data.dtos.PriceType;
import com.caldedex.NonStopShop.data.dtos.PurchaseProduct;
import com.caldedex.NonStopShop.printer.PrinterConfig;
import com.caldedex.NonStopShop.printer.Services.ReceiptPrinterService;
import com.caldedex.NonStopShop.printer.types.ReceiptPrinterDocument;
import com.caldedex.NonStopShop.ui.Translator;
import com.caldedex.NonStopShop.zvt.types.PaymentInformation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CustomerReceiptService {

    private static final Logger log = LoggerFactory.getLogger(CustomerReceiptService.class);

    private final ReceiptPrinterService _printerService;
    private final PrinterConfig _printerConfig;
    private final OwnerInfo _ownerInfo;
    private final Translator translator;
    /**
     * Null until createCustomerReceipt first runs.
     */
    private ReceiptPrinterDocument _document;
    private final static char[] taxSymbolList = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    public CustomerReceiptService(ReceiptPrinterService printerService, PrinterConfig printerConfig, OwnerInfo ownerInfo, Translator translator) {
        _printerService = printerService;
        _printerConfig = printerConfig;
        _ownerInfo = ownerInfo;
        this.translator = translator;
    }

    /**
     * Centres text between pad characters, with one space on each side of the text. With width 32
     * and a 10-character text, 32-10-2 = 20 is even, so padding is 10 and the line is 32 wide.
     * With 11 characters, 19 is odd, so padding is (32-11-3)/2 = 9 and the line is 31 wide. Text
     * longer than the width gives negative padding, and no pad characters are added.
     */
    private void addCenteredLine(String text, char pad){
        int lineWidth = _printerConfig.getPrinterWidth();
        int padding = 0;
        if ((lineWidth - text.length() - 2) % 2 == 0) {
            padding = (lineWidth - text.length() - 2) / 2;
        } else {
            padding = (lineWidth - text.length() - 3) / 2;
        }
        StringBuilder newline = new StringBuilder();
        for (int i = 1; i <= padding; i++) {
            newline.append(pad);
        }
        newline.append(" ");
        newline.append(text);
        newline.append(" ");
        for (int i = 1; i <= padding; i++) {
            newline.append(pad);
        }
        _document.addText(newline.toString());
        _document.LF();
    }

    private void addCenteredText(String text){
        addCenteredLine(text, ' ');
    }

    private void addNamedDivider(String name){
        addCenteredLine(name, '=');
    }

    /**
     * Fills the gap with spaces so the right text ends at the printer width. With width 32,
     * "Apple" and "1.20 € A" (8 characters) get 19 spaces. If both texts together exceed the
     * width, no spaces are added and the line runs over.
     */
    private void addMiddlePaddedLine(String left, String right){
        StringBuilder newLine = new StringBuilder();
        int padNum = _printerConfig.getPrinterWidth() - (left.length() + right.length());
        newLine.append(left);
        for(int i = 1; i<=padNum;i++){
            newLine.append(" ");
        }
        newLine.append(right);
        _document.addText(newLine.toString());
        _document.LF();
    }


    public void createCustomerReceipt(List<PurchaseProduct> products, BigDecimal total){
        _document = new ReceiptPrinterDocument();

        _document.LF();
        _document.setSize(_printerService.getDefaultSize());
        addCenteredText(_ownerInfo.getName());
        if(!_ownerInfo.getSecondNameLine().isBlank()){
            addCenteredText(_ownerInfo.getSecondNameLine());
        }
        addCenteredText(_ownerInfo.getStreetAndNumber());
        addCenteredText(_ownerInfo.getZipAndCity());
        addCenteredText(_ownerInfo.getPhoneNumber());
        addCenteredText(_ownerInfo.getUstid());
        _document.LF();

        addNamedDivider(translator.getReceiptTranslation("receipt.positions"));

        // Create tax symbol list
        AtomicInteger taxSymbolIndex = new AtomicInteger();
        Map<BigDecimal, Character> taxSymbols = new HashMap<>();
        // Letters follow ascending tax rate over every product passed in, including denied or
        // undelivered ones, so rates 7 and 19 become A and B.
        products
                .stream()
                .map(PurchaseProduct::getTax)
                .distinct()
                .sorted()
                .forEach(tax -> taxSymbols.put(tax, taxSymbolList[taxSymbolIndex.getAndIncrement()]));

        NumberFormat priceFormatter = new DecimalFormat("#0.00");
        NumberFormat weightFormatter = new DecimalFormat("#0.000");

        List<String> printedProducts = new ArrayList<>();
        Map<BigDecimal, List<PurchaseProduct>> productsByTax = new HashMap<>();

        for (PurchaseProduct product: products) {
            if(!product.isDenied() && product.isDelivered()) {
                // Every qualifying product is added here, before the duplicate check below, so the
                // tax table counts each unit of a fixed-price product.
                productsByTax.computeIfAbsent(product.getTax(), k -> new ArrayList<>());
                productsByTax.get(product.getTax()).add(product);
                String name;
                if("de".equals(translator.getReceiptLanguageCode())){
                    name = product.getNameDE();
                } else {
                    name = product.getNameEN();
                }
                // Names over 22 characters are cut to 19 plus "...", which keeps them at 22.
                if(name.length() > 22){
                    name = name.substring(0, 19) + "...";
                }
                if(product.getPriceType() == PriceType.FIXED_PRICE){
                    // Fixed-price products are printed once per id. The first occurrence prints
                    // the line covering all delivered, not denied items with that id.
                    if(printedProducts.contains(product.getId())){
                        continue;
                    }
                    printedProducts.add(product.getId());
                    long volume = products
                            .stream()
                            .filter(PurchaseProduct::isDelivered)
                            .filter(p -> !p.isDenied())
                            .filter(p -> Objects.equals(p.getId(), product.getId()))
                            .count();
                    if(volume == 1) {
                        addMiddlePaddedLine(name, priceFormatter.format(product.getPrice()) + " €" + " " + taxSymbols.get(product.getTax()));
                    } else {
                        // For three items at 1.20, the first line shows 3.60 and the second shows
                        // "3x 1.20" with the per-piece label.
                        addMiddlePaddedLine(name, priceFormatter.format(product.getPrice().multiply(new BigDecimal(volume))) + " €" + " " + taxSymbols.get(product.getTax()));
                        addMiddlePaddedLine("  "+volume + "x  " + priceFormatter.format(product.getPrice()) + " " + translator.getReceiptTranslation("receipt.euro_per_pcs"), " ");
                    }
                } else {
                    addMiddlePaddedLine(name, priceFormatter.format(product.getPrice()) + " €" + " " + taxSymbols.get(product.getTax()));
                    // The actual weight is divided by 1000 and labelled kg, so 250 prints as 0.250
                    // kg.
                    addMiddlePaddedLine("  N " + weightFormatter.format(product.getActualWeight() / 1000.0) + " kg x " + priceFormatter.format(product.getPricePerKg()) + " €/kg", " ");
                }
            }
        }

        _document.LF();
        // The total is printed as passed in, not summed from the lines above.
        addMiddlePaddedLine(translator.getReceiptTranslation("receipt.total_gross")+":", priceFormatter.format(total) + " €");
        _document.LF();

        _document.addText(translator.getReceiptTranslation("receipt.tax_header"));
        _document.LF();

        productsByTax.keySet().stream().sorted().forEach((tax) -> {
            char taxSymbol = 'X';
            if(taxSymbols.containsKey(tax)){
                taxSymbol = taxSymbols.get(tax);
            }
            BigDecimal brutto = BigDecimal.ZERO;
            for(var product : productsByTax.get(tax)){
                brutto = brutto.add(product.getPrice());
            }
            // The tax is extracted from the gross sum. For 19 % and a gross of 11.90, taxes are
            // 11.90 × 19 / 119 = 1.90, rounded half up to cents, and net is 10.00.
            BigDecimal taxes = brutto.multiply(tax).divide((tax.add(new BigDecimal(100))), 2, RoundingMode.HALF_UP);
            BigDecimal netto = brutto.subtract(taxes);

            // Columns are symbol, rate, net, tax and gross, each with a fixed width.
            _document.addText(String.format(taxSymbol + "%5.1f %%" + "%7.2f €" + "%6.2f €" + "%7.2f €", tax, netto, taxes, brutto));
            _document.LF();
        });
        _document.LF();

        SimpleDateFormat sdf;
        // The date style follows getLatestLanguage, not the receipt language code used for product
        // names. French gets slashes and every other language gets dots.
        if("fr".equals(translator.getLatestLanguage())){
            sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        } else {
            sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        }

        _document.addText(translator.getReceiptTranslation("receipt.date") + ": " + sdf.format(new Date()));
    }

    public void addZvtReceipt(PaymentInformation paymentInformation){
        _document.LF();
        // The line feed is always added. The divider and the terminal receipt are added only when
        // both the payment information and its customer receipt are present.
        if(paymentInformation != null && paymentInformation.getCustomerReceipt() != null){
            addNamedDivider("BZT");
            _document.LF();
            _document.addText(paymentInformation.getCustomerReceipt().toString());
        }
    }

    public void addNoPaymentNotice(){
        _document.LF();
        addNamedDivider("Payment Notice");
        _document.LF();
        _document.addText("Testbeleg - keine Zahlung");
        _document.LF();
        _document.addText("TestReceipt - no payment");
    }

    /**
     * Prints the current document, then cuts the paper.
     */
    public void printAndCut() {
        _printerService.printDocument(_document);
        _printerService.cut(false);
    }

    public ReceiptPrinterDocument getPrinterDocument() {
        return _document;
    }
}
