/*
 * Starts a purchase from a validated JSON body posted to /api/v1/purchase/. The request first
 * passes a fixed series of gates: the latest checksum result must be valid, the system must report
 * ready, and the products must pass the unsupported-product check. A failed gate throws, and the
 * point-of-sale service is never called. A two-letter language code in the body switches the
 * translator before the readiness and product checks run.
 */
package com.caldedex.NonStopShop.controller;

import com.caldedex.NonStopShop.checksum.ChecksumVerificationService;
import com.caldedex.NonStopShop.data.dtos.PurchaseDataDto;
import com.caldedex.NonStopShop.error.SystemNotReadyException;
import com.caldedex.NonStopShop.error.UnsupportedProductException;
import com.caldedex.NonStopShop.services.PosService;
import com.caldedex.NonStopShop.services.ProductService;
import com.caldedex.NonStopShop.services.SystemStatusService;
import com.caldedex.NonStopShop.ui.Translator;

import jakarta.validation.Valid;

import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api/v1/purchase")
public class PurchaseController {

    private final PosService posService;
    private final SystemStatusService systemStatusService;
    private final ProductService productService;
    private final Translator translator;
    private final ChecksumVerificationService checksumVerificationService;

    public PurchaseController(PosService posService, SystemStatusService systemStatusService, ProductService productService, Translator translator, ChecksumVerificationService checksumVerificationService) {
        this.posService = posService;
        this.systemStatusService = systemStatusService;
        this.productService = productService;
        this.translator = translator;
        this.checksumVerificationService = checksumVerificationService;
    }

    @PostMapping("/")
    public void start(@RequestBody @Valid PurchaseDataDto purchaseData) throws SystemNotReadyException, UnsupportedProductException {
        log.info("Start");
        // This check runs first, so a failed checksum stops the request before the language is
        // changed or any other service is called.
        if(!checksumVerificationService.getLatestResult().isChecksumsValid()){
            log.error("Checksum verification failed");
            throw new SystemNotReadyException("Checksum verification failed");
        }
        // The null test must come before length() to avoid a NullPointerException. A code such as
        // "de" is applied, while a longer or shorter value such as "deu" leaves the current
        // language unchanged.
        if(purchaseData.getLanguage() != null && purchaseData.getLanguage().length() == 2) {
            translator.setLanguage(purchaseData.getLanguage());
        }
        // The language switch above has already happened, so a request rejected here or by the
        // product check can still change the translator's language.
        systemStatusService.checkSystemReady();
        productService.checkForUnsupportedProducts(purchaseData);

        // Reached only when every preceding check has returned without throwing.
        posService.startPurchase(purchaseData);

    }

}
