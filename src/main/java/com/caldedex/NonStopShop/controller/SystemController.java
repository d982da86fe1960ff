/*
 * Serves the /system endpoints for running the machine. GET /info can switch the translator
 * language and then shows the version screen. GET /status returns the status service's current DTO
 * with code 200. PUT /testprint triggers a test print on the receipt printer. Each handler hands
 * its work to a service and keeps no state of its own.
 */
package com.caldedex.NonStopShop.controller;

import com.caldedex.NonStopShop.data.dtos.SystemStatusDTO;
import com.caldedex.NonStopShop.printer.Services.ReceiptPrinterService;
import com.caldedex.NonStopShop.services.SystemStatusService;
import com.caldedex.NonStopShop.ui.Translator;
import com.caldedex.NonStopShop.ui.VersionScreen;

import lombok.extern.slf4j.Slf4j;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/system")
public class SystemController {

    private final VersionScreen versionScreen;
    private final SystemStatusService systemStatusService;
    private final ReceiptPrinterService receiptPrinterService;
    private final Translator translator;

    public SystemController(VersionScreen versionScreen, SystemStatusService systemStatusService, ReceiptPrinterService receiptPrinterService, Translator translator) {
        this.versionScreen = versionScreen;
        this.systemStatusService = systemStatusService;
        this.receiptPrinterService = receiptPrinterService;
        this.translator = translator;
    }

    @GetMapping("/info")
    public void showVersion(@RequestParam(required = false) String lang){
        // This uses the same rule as the purchase endpoint: a missing lang, or one that is not
        // exactly two characters long, keeps the current language, and the screen is shown either
        // way.
        if(lang != null && lang.length() == 2) {
            translator.setLanguage(lang);
        }
        versionScreen.setVisible(true);
    }

    @GetMapping("/status")
    public ResponseEntity<SystemStatusDTO> showStatus(){
        return ResponseEntity.ok(systemStatusService.getStatusDTO());
    }

    /**
     * The method returns void, so Spring answers 200 with an empty body unless testPrint throws.
     */
    @PutMapping("/testprint")
    public void testPrint(){
        receiptPrinterService.testPrint();
    }

}
