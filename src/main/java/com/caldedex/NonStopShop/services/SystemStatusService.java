/*
 * Gathers the current state of the payment terminal, product scale, point-of-sale service,
 * checksum verification and receipt printer into one SystemStatusDTO. It uses that snapshot to
 * decide whether the system counts as ready. getStatusDTO queries each service again on every
 * call, so nothing is cached here and each result is a point-in-time view. checkSystemReady builds
 * such a snapshot and throws SystemNotReadyException for the first blocking problem it finds.
 * Configuration flags can exempt the terminal check and the scale check.
 */
package com.caldedex.NonStopShop.services;

import com.caldedex.NonStopShop.checksum.ChecksumVerificationService;
import com.caldedex.NonStopShop.config.SystemConfig;
import com.caldedex.NonStopShop.data.dtos.SystemStatusDTO;
import com.caldedex.NonStopShop.data.dtos.ZvtTerminalStatusDTO;
import com.caldedex.NonStopShop.error.SystemNotReadyException;
import com.caldedex.NonStopShop.printer.Services.ReceiptPrinterService;
import com.caldedex.NonStopShop.scale.ProductScaleConfig;
import com.caldedex.NonStopShop.scale.ProductScaleService;
import com.caldedex.NonStopShop.zvt.service.ZvtPaymentService;
import com.caldedex.NonStopShop.zvt.types.TerminalStatusEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Service that combines all the different status information of the system in one object
 */
@Service
public class SystemStatusService {

    private final static Logger log = LoggerFactory.getLogger(SystemStatusService.class);


    private final ProductScaleService productScaleService;
    private final ZvtPaymentService zvtPaymentService;
    private final PosService posService;
    private final SystemConfig systemConfig;
    private final ProductScaleConfig productScaleConfig;
    private final ChecksumVerificationService checksumVerificationService;
    private final ReceiptPrinterService receiptPrinterService;
    public SystemStatusService(ProductScaleService productScaleService, ZvtPaymentService zvtPaymentService, PosService posService, SystemConfig systemConfig, ProductScaleConfig productScaleConfig, ChecksumVerificationService checksumVerificationService, ReceiptPrinterService receiptPrinterService) {
        this.productScaleService = productScaleService;
        this.zvtPaymentService = zvtPaymentService;
        this.posService = posService;
        this.systemConfig = systemConfig;
        this.productScaleConfig = productScaleConfig;
        this.checksumVerificationService = checksumVerificationService;
        this.receiptPrinterService = receiptPrinterService;
    }

    /**
     * Printer readiness is passed as the negation of isNotReady, so true in the DTO means the
     * printer is ready.
     */
    public SystemStatusDTO getStatusDTO() {
        return new SystemStatusDTO(
                new ZvtTerminalStatusDTO(zvtPaymentService.getTerminalStatus()),
                productScaleService.getLastContact(),
                productScaleService.getValue().getValueGramm(),
                posService.getPosState(),
                checksumVerificationService.getLatestResult().getCalculatedChesumString(),
                checksumVerificationService.getLatestResult().isChecksumsValid(),
                !receiptPrinterService.getStatus().isNotReady(),
                receiptPrinterService.getStatus().isPaperLow()
        );
    }

    /**
     * Only the terminal and the scale can block readiness; printer and checksum state are reported
     * but not checked here. The terminal check runs first, so when both fail the exception names
     * the terminal.
     */
    public void checkSystemReady() throws SystemNotReadyException {
        SystemStatusDTO statusDTO = getStatusDTO();
        // This check is skipped entirely when payment is configured to be skipped. Otherwise any
        // terminal status other than PT_READY fails, compared by numeric value.
        if (statusDTO.getZvtTerminalStatus().getValue() != TerminalStatusEnum.PT_READY.getValue() && !systemConfig.isSkipPayment()) {
            log.error("System not ready because of terminal error");
            throw new SystemNotReadyException("Payment Terminal not ready");
        }
        // The scale only counts when it is configured as installed; a last-contact value of 1000
        // still passes, while 1001 fails.
        if (statusDTO.getScaleLastContact() > 1000L && productScaleConfig.isInstalled()) {
            log.error("System not ready because of product scale error");
            throw new SystemNotReadyException("Product scale not ready");
        }
    }

}
