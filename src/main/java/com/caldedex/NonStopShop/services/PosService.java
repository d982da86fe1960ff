/*
 * Runs one self-service purchase at a time as a state machine. A dedicated thread calls next()
 * over and over; each pass acts on the current PosState, polls, checks timeouts and moves to the
 * next state. Callbacks from the payment terminal, the core issuing hardware, the scale and the
 * scale windows drive the same machine through changeState, so both sides share posState,
 * currentProduct and the timing fields. A purchase enters through startPurchase, which is accepted
 * only in IDLE. It then authorizes the worst-case total, issues the products in list order,
 * settles the payment for what was actually delivered, prints a receipt and returns to IDLE.
 * Progress is reported to the client as purchaseSocketService messages.
 */
package com.caldedex.NonStopShop.services;

import com.caldedex.NonStopShop.config.SystemConfig;
import com.caldedex.NonStopShop.data.dtos.IssueErrors;
import com.caldedex.NonStopShop.data.dtos.IssueUpdateCommand;
import com.caldedex.NonStopShop.data.dtos.PriceType;
import com.caldedex.NonStopShop.data.dtos.PurchaseDataDto;
import com.caldedex.NonStopShop.data.dtos.PurchaseProduct;
import com.caldedex.NonStopShop.data.dtos.PurchaseSocketDTO;
import com.caldedex.NonStopShop.data.dtos.PurchaseUpdateCommand;
import com.caldedex.NonStopShop.scale.ProductScaleListener;
import com.caldedex.NonStopShop.scale.ProductScaleService;
import com.caldedex.NonStopShop.scale.ProductScaleValue;
import com.caldedex.NonStopShop.ui.ScaleApproveWindow;
import com.caldedex.NonStopShop.ui.ScaleZeroWindow;
import com.caldedex.NonStopShop.ui.SummaryWindow;
import com.caldedex.NonStopShop.ui.Translator;
import com.caldedex.NonStopShop.ui.listeners.ScaleApproveWindowListener;
import com.caldedex.NonStopShop.ui.listeners.ScaleZeroWindowListener;
import com.caldedex.NonStopShop.zvt.error.PaymentSystemNotReadyException;
import com.caldedex.NonStopShop.zvt.error.ZvtPaymentException;
import com.caldedex.NonStopShop.zvt.service.PaymentEventListener;
import com.caldedex.NonStopShop.zvt.service.ZvtPaymentService;
import com.caldedex.NonStopShop.zvt.types.IntermediateStatusInformation;
import com.caldedex.NonStopShop.zvt.types.PaymentInformation;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;

@Service
public class PosService implements Runnable, IssueEventListener, ScaleApproveWindowListener, ProductScaleListener, ScaleZeroWindowListener, PaymentEventListener {
    private static final Logger log = LoggerFactory.getLogger(PosService.class);
    private final ZvtPaymentService zvtPaymentService;
    private final CoreService coreService;
    private final CustomerReceiptService customerReceiptService;
    private final ProductScaleService productScaleService;
    private final ScaleApproveWindow scaleApproveWindow;
    private final ScaleZeroWindow scaleZeroWindow;
    private final SystemConfig systemConfig;
    private final PurchaseSocketService purchaseSocketService;
    private final CloudPurchaseService cloudPurchaseService;
    private final Translator translator;

    /**
     * Written by both the loop thread and the listener callbacks; each next() pass branches on it.
     */
    private PosState posState = PosState.IDLE;
    /**
     * Epoch milliseconds of the last changeState; the core-ready, scale and abort waits measure
     * their timeouts from it.
     */
    private long lastStateChange;
    private final Thread ownThread;

    /**
     * Products of the running purchase; their delivered and denied flags decide what is issued
     * next and what is finally charged.
     */
    private List<PurchaseProduct> products = null;
    private String orderId = "";
    /**
     * Product being issued, chosen in ISSUE_PRODUCT; the listener callbacks mark it delivered or
     * denied.
     */
    private PurchaseProduct currentProduct = null;
    /**
     * Amount reserved at payment start, in cents; compared with the final cents to choose full,
     * zero or partial settlement.
     */
    private int authorizedAmount;
    /**
     * Sum of delivered, non-denied prices in currency units, not cents; used by the summary, the
     * receipt and the settlement.
     */
    private BigDecimal finalAmount;
    private PaymentInformation paymentInformation;
    /**
     * Summary shown from ISSUE_FINISHED until PRINT_RECEIPT closes it; its open time decides how
     * long PRINT_RECEIPT waits.
     */
    private SummaryWindow _summaryWindow;
    private long _summaryWindowsOpenTime;
    /**
     * Epoch milliseconds when payment started, or was skipped; issue timeouts are limited to what
     * is left of the payment timeout from this point.
     */
    private long paymentStartTime;
    /**
     * Absolute epoch-millisecond deadline given to the core for the running issue; the loop gives
     * up once this deadline plus the issue buffer has passed.
     */
    private long currentIssueTimeout;

    public PosService(ZvtPaymentService zvtPaymentService, CoreService coreService, CustomerReceiptService customerReceiptService,
                      ProductScaleService productScaleService, ScaleApproveWindow scaleApproveWindow, ScaleZeroWindow scaleZeroWindow,
                      SystemConfig systemConfig, PurchaseSocketService purchaseSocketService, CloudPurchaseService cloudPurchaseService,
                      Translator translator) {
        this.cloudPurchaseService = cloudPurchaseService;
        this.zvtPaymentService = zvtPaymentService;
        // Each registration lets that component's events move the same state that the loop thread
        // advances.
        this.zvtPaymentService.addListener(this);
        this.coreService = coreService;
        this.purchaseSocketService = purchaseSocketService;
        this.coreService.addListener(this);
        this.productScaleService = productScaleService;
        this.productScaleService.addListener(this);
        this.scaleApproveWindow = scaleApproveWindow;
        this.scaleApproveWindow.addListener(this);
        this.scaleZeroWindow = scaleZeroWindow;
        this.scaleZeroWindow.addListener(this);
        this.systemConfig = systemConfig;
        this.customerReceiptService = customerReceiptService;

        // Started here, so the machine is already running in IDLE as soon as the bean is created.
        ownThread = new Thread(this, this.getClass().getSimpleName());
        ownThread.start();
        this.translator = translator;
    }

    /**
     * Records the time of the change so that state-local timeouts restart, then wakes any thread
     * waiting on this monitor.
     */
    private void changeState(PosState newState) {
        long newTime = new Date().getTime();
        log.debug("PosStateMachine state change: {} -> {}, after: {}", posState, newState, (newTime - lastStateChange));
        lastStateChange = new Date().getTime();
        posState = newState;
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Milliseconds left before the payment timeout; negative once it has passed. Example: a 300000
     * ms timeout started 120000 ms ago leaves 180000.
     */
    private long getRemainingPaymentTime() {
        return paymentStartTime + systemConfig.getPaymentTimeout() - System.currentTimeMillis();
    }

    /**
     * Remaining payment time minus the safety buffer, capped at the configured maximum. Example:
     * 180000 left, a 15000 buffer and a 60000 maximum give 60000; 40000 left gives 25000. Callers
     * reject results below the configured minimum.
     */
    private long getTimeoutForIssue(){
        long timeout = getRemainingPaymentTime() - systemConfig.getIssueTimeoutBuffer();
        return timeout > systemConfig.getIssueTimeoutMaximum() ? systemConfig.getIssueTimeoutMaximum() : timeout;
    }

    /**
     * Same calculation for delivering a weighed product from the scale, but capped by the
     * scale-specific maximum.
     */
    private long getTimeoutForIssueFromScale(){
        long timeout = getRemainingPaymentTime() - systemConfig.getIssueTimeoutBuffer();
        return timeout > systemConfig.getIssueFromScaleTimeoutMaximum() ? systemConfig.getIssueFromScaleTimeoutMaximum() : timeout;
    }

    /**
     * Returns false unless IDLE. Because state is checked and changed inside one synchronized
     * block, two concurrent calls cannot both start a purchase.
     */
    public boolean startPurchase(PurchaseDataDto purchaseData) {
        synchronized (this) {
            if (posState != PosState.IDLE) {
                log.error("Cannot start purchase because state is not idle: {}", posState);
                return false;
            }
            products = purchaseData.getProducts();
            // A null order id, or one of at most two characters such as "A1", is stored as empty.
            if(purchaseData.getOrderId() != null && purchaseData.getOrderId().length() > 2){
                orderId = purchaseData.getOrderId();
            }else{
                orderId = "";
            }

            // The loop thread picks up START on its next pass and begins the payment.
            changeState(PosState.START);
            return true;
        }
    }

    /**
     * Worst-case total in cents: fixed price for fixed-price items, maximum price for weighed
     * ones. Example: 2.50 fixed plus a 4.00 maximum gives 6.50, returned as 650; intValue drops
     * any fraction of a cent.
     */
    private int calculateAuthorizationPrice() {
        BigDecimal totalPrice = BigDecimal.ZERO;
        for (PurchaseProduct product : products) {
            if (product.getPriceType() == PriceType.FIXED_PRICE) {
                totalPrice = totalPrice.add(product.getPrice());
            } else {
                totalPrice = totalPrice.add(product.getMaxPrice());
            }
        }
        return totalPrice.multiply(BigDecimal.valueOf(100)).intValue();
    }

    /**
     * Adds getPrice of every product that was delivered and not denied; an empty or fully failed
     * purchase totals zero.
     */
    private BigDecimal calculateFinalPrice() {
        BigDecimal totalPrice = BigDecimal.ZERO;
        for (PurchaseProduct product : products) {
            if (product.isDelivered() && !product.isDenied()) {
                totalPrice = totalPrice.add(product.getPrice());
            }
        }
        return totalPrice;
    }

    private void next() {
        switch (posState) {
            case IDLE:
                try {
                    // While idle the loop announces readiness about once per second; the sleep
                    // also keeps this state from spinning.
                    TimeUnit.MILLISECONDS.sleep(1000);
                    purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.READY_FOR_PURCHASE));
                } catch (InterruptedException ex) {
                    //Ignore
                }
                break;
            case START:
                authorizedAmount = calculateAuthorizationPrice();
                // The issue clock is started even without payment, because every issue timeout is
                // derived from paymentStartTime.
                if(systemConfig.isSkipPayment()) {
                    paymentStartTime = System.currentTimeMillis();
                    changeState(PosState.ISSUE_PRODUCT);
                    return;
                }

                purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.WAITING_FOR_PAYMENT));
                try {
                    // The state stays START for the length of this call, so onInterMediateStatus
                    // forwards terminal status messages while it runs.
                    if (zvtPaymentService.startPayment(authorizedAmount)) {
                        paymentStartTime = System.currentTimeMillis();
                        changeState(PosState.ISSUE_PRODUCT);
                    } else {
                        log.error("Error starting payment");
                        purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.PAYMENT_FAILED));
                        changeState(PosState.IDLE);
                    }
                } catch (PaymentSystemNotReadyException | ZvtPaymentException e) {
                    log.error("Failed to start payment {}", e.getMessage());
                    changeState(PosState.IDLE);
                }
                break;
            case ISSUE_PRODUCT:
                purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.ISSUE_IN_PROGRESS));
                // Takes the first product that is neither delivered nor denied. A denial is final,
                // so each product gets one attempt and denied products are skipped afterwards.
                Optional<PurchaseProduct> nextProduct = products.stream()
                        .filter(product -> !product.isDelivered())
                        .filter(product -> !product.isDenied())
                        .findFirst();
                if (nextProduct.isPresent()) {
                    currentProduct = nextProduct.get();
                    changeState(PosState.WAIT_FOR_READY_TO_ISSUE);
                } else {
                    // Nothing left to issue, including an empty product list, ends the issue
                    // phase.
                    changeState(PosState.ISSUE_FINISHED);
                }
                break;
            case WAIT_FOR_READY_TO_ISSUE:
                // If the core does not report ready within the core-ready timeout, the whole issue
                // phase ends, not just this product; READY_FOR_ISSUE or MACHINE_BLOCKED normally
                // moves on before that.
                if (new Date().getTime() - lastStateChange > systemConfig.getCoreReadyTimeout()) {
                    log.error("Timeout while waiting for the core to be ready for issue. Abort!");
                    changeState(PosState.ISSUE_FINISHED);
                    break;
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                    purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.ISSUE_IN_PROGRESS));
                } catch (InterruptedException ex) {
                    //Ignore
                }
                break;
            case WAIT_FOR_SCALE_ZERO:
                try {
                    // Repeats WAIT_FOR_SCALE_ZERO every 500 ms while the zero window is shown;
                    // after 120000 ms (two minutes) in this state the issue phase ends and the
                    // window is hidden.
                    TimeUnit.MILLISECONDS.sleep(500);
                    purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.WAIT_FOR_SCALE_ZERO));
                } catch (InterruptedException e) {
                }
                if (new Date().getTime() - lastStateChange > 120000) {
                    log.error("Timout while waiting for scale zero approve");
                    changeState(PosState.ISSUE_FINISHED);
                    scaleZeroWindow.setVisible(false);
                }
                break;
            case WAIT_FOR_SCALE_APPROVE:
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                    purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.WAIT_FOR_SCALE_APPROVE));
                } catch (InterruptedException e) {
                }
                // Two minutes without approval count as a customer denial, handled through
                // onScaleDeny.
                if (new Date().getTime() - lastStateChange > 120000) {
                    onScaleDeny();
                    scaleApproveWindow.setVisible(false);
                    break;
                }
                // A reading above the product's maximum weight denies it without customer input,
                // tells the core, and waits in WAIT_FOR_ISSUE_ABORT for the core's ISSUE_ABORTED.
                if (currentProduct.getActualWeight() > currentProduct.getMaximumWeight()) {
                    log.error("Product " + currentProduct.getNameEN() + " heavier then max weight!!");
                    currentProduct.setDenied(true);
                    coreService.productToHeavy();
                    scaleApproveWindow.setVisible(false);
                    purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.PRODUCT_TOO_HEAVY));
                    changeState(PosState.WAIT_FOR_ISSUE_ABORT);
                }
                break;
            case WAIT_FOR_PRODUCT_ISSUE:
            case WAIT_FOR_ISSUE_TO_SCALE:
                // Both issue waits share one deadline: the core's own timeout plus the issue
                // buffer, which gives the core time to report first. Example: a deadline of
                // T+60000 with a 15000 buffer is abandoned after T+75000.
                if (System.currentTimeMillis() > currentIssueTimeout + systemConfig.getIssueTimeoutBuffer()) {
                    log.error("Timeout while waiting for the issue. Abort!");
                    changeState(PosState.ISSUE_FINISHED);
                    break;
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                    purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.ISSUE_IN_PROGRESS));
                } catch (InterruptedException ex) {
                    //Ignore
                }
                break;
            case WAIT_FOR_ISSUE_ABORT:
                // If the core never confirms the abort within the abort timeout, the issue phase
                // ends; otherwise ISSUE_ABORTED moves on to the next product.
                if (new Date().getTime() - lastStateChange > systemConfig.getIssueAbortTimeout()) {
                    log.error("Timeout while waiting for the issue abort. Abort!");
                    changeState(PosState.ISSUE_FINISHED);
                    break;
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(100);
                } catch (InterruptedException ex) {
                    //Ignore
                }
                break;
            case ISSUE_FINISHED:
                // Charges only what was actually handed out; opening the summary here starts the
                // time that PRINT_RECEIPT waits on.
                finalAmount = calculateFinalPrice();
                _summaryWindow = new SummaryWindow(products, finalAmount, translator);
                _summaryWindowsOpenTime = new Date().getTime();
                // Example: 2.50 becomes 250. The COMPLETE_PAYMENT case recomputes this because the
                // local, though in scope there, is not assigned on that path.
                int finalInCents = finalAmount.multiply(new BigDecimal(100)).intValue();
                log.warn("Final amount " + finalAmount + ", In cents: " + finalInCents);
                if (systemConfig.isSkipPayment()) {
                    changeState(PosState.PRINT_RECEIPT);
                } else {
                    changeState(PosState.COMPLETE_PAYMENT);
                }
                purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.ISSUE_COMPLETED));
                break;
            case COMPLETE_PAYMENT:
                try {
                    finalInCents = finalAmount.multiply(new BigDecimal(100)).intValue();
                    // Equal cents complete the authorization, zero cancels it, and anything else
                    // books a partial amount. Example: 650 authorized but only a 2.50 item
                    // delivered gives 250, a partial completion.
                    if (finalInCents == authorizedAmount) {
                        paymentInformation = zvtPaymentService.issueCompleted();
                    } else if (finalInCents == 0) {
                        paymentInformation = zvtPaymentService.issueFailed();
                    } else {
                        paymentInformation = zvtPaymentService.issuePartialCompleted(finalInCents);
                    }
                    zvtPaymentService.endPayment();
                    changeState(PosState.PRINT_RECEIPT);
                } catch (ZvtPaymentException | PaymentSystemNotReadyException e) {
                    log.error("Failed to complete payment {}", e.getMessage());
                }
                break;
            case PRINT_RECEIPT:
                // Prints the receipt with either a no-payment notice or the terminal receipt, then
                // stores the report together with the printed document and the order id.
                customerReceiptService.createCustomerReceipt(products, finalAmount);
                if (systemConfig.isSkipPayment()) {
                    customerReceiptService.addNoPaymentNotice();
                } else {
                    customerReceiptService.addZvtReceipt(paymentInformation);
                }
                customerReceiptService.printAndCut();
                cloudPurchaseService.savePurchaseReport(products, paymentInformation, customerReceiptService.getPrinterDocument().getDocument(), orderId);
                // Waits while the summary is still visible and for at least 5000 ms after it
                // opened, but stops at 60000 ms. Example: a window closed after 2 s is still
                // waited on until 5 s; a window left open ends the wait at 60 s.
                while ((_summaryWindow != null && _summaryWindow.isVisible())
                        || ((new Date().getTime() - _summaryWindowsOpenTime) < 5000)) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                        if ((new Date().getTime() - _summaryWindowsOpenTime) > 60000) {
                            break;
                        }
                    } catch (InterruptedException ex) {
                        //Ignore
                    }
                }
                if (_summaryWindow != null) {
                    _summaryWindow.close();
                    _summaryWindow = null;
                }
                changeState(PosState.IDLE);
                break;
        }
    }

    @Override
    public void onNewValue(ProductScaleValue value) {
        if(currentProduct == null){
            return;
        }
        if (posState == PosState.WAIT_FOR_SCALE_APPROVE) {
            if (!value.isOverload() && !value.isUnderload() && value.isScaleStill()) {
                currentProduct.setScaleValue(value.getValueGramm(), productScaleService.getTrayWeigt());
                scaleApproveWindow.showValues(currentProduct, value.getValueGramm());
            } else {
                currentProduct.setScaleValue(-1, productScaleService.getTrayWeigt());
                scaleApproveWindow.showValues(currentProduct, -1);
            }
        }
    }

    @Override
    public void onScaleApprove() {
        // Acts only in WAIT_FOR_SCALE_APPROVE with a valid reading. If too little payment time
        // remains for the scale delivery, the core removes the product from the scale, the product
        // is denied and the issue phase ends; otherwise the core delivers it and the issue
        // deadline is set.
        if (posState == PosState.WAIT_FOR_SCALE_APPROVE && currentProduct!= null && currentProduct.scaleValueIsValid()) {
            long timeout = getTimeoutForIssueFromScale();
            if(timeout < systemConfig.getIssueFromScaleTimeoutMinimum()){
                log.error("Abort open door because the payment timeout would be too short: {}", timeout);
                purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.PAYMENT_TIMEOUT));
                coreService.removeFromScale();
                currentProduct.setDenied(true);
                changeState(PosState.ISSUE_FINISHED);
            }else {
                coreService.deliverFromScale(timeout);
                currentIssueTimeout = System.currentTimeMillis() + timeout;
                changeState(PosState.WAIT_FOR_PRODUCT_ISSUE);
            }
        }
    }

    @Override
    public void onScaleDeny() {
        currentProduct.setDenied(true);
        coreService.removeFromScale();
        changeState(PosState.WAIT_FOR_ISSUE_ABORT);
    }

    @Override
    public void onApproveZero() {
        // Same timeout rule as a fixed-price issue: below the configured minimum, the product is
        // denied and the issue phase ends.
        if (posState == PosState.WAIT_FOR_SCALE_ZERO) {
            try {
                long issueTimeout = getTimeoutForIssue();
                if (issueTimeout < systemConfig.getIssueTimeoutMinimum()) {
                    log.error("Abort issue because the timeout would be shorter than allowed: {}", issueTimeout);
                    purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.PAYMENT_TIMEOUT));
                    currentProduct.setDenied(true);
                    changeState(PosState.ISSUE_FINISHED);
                } else {
                    // The state is set before the request, so a PRODUCT_ON_SCALE arriving while
                    // the request runs still passes the WAIT_FOR_ISSUE_TO_SCALE check.
                    changeState(PosState.WAIT_FOR_ISSUE_TO_SCALE);
                    currentIssueTimeout = System.currentTimeMillis() + issueTimeout;
                    coreService.issueProductToScale(currentProduct, issueTimeout);
                }
            } catch (RestClientException e) {
                log.error("Issue product to scale request failed. {}", e.getMessage());
                currentProduct.setDenied(true);
                changeState(PosState.ISSUE_PRODUCT);
            }
        }
    }

    @Override
    public void onSetZero() {
        productScaleService.setZero();
    }

    @Override
    public void onIssueUpdateCommand(IssueUpdateCommand cmd) {
        log.trace("Got issue update command {}", cmd);
        switch (cmd) {
            case READY_FOR_ISSUE:
                if(posState == PosState.WAIT_FOR_READY_TO_ISSUE) {
                    // Fixed-price items are issued at once. Weighed items first go through scale
                    // zeroing; onApproveZero then issues them to the scale.
                    if (currentProduct.getPriceType() == PriceType.FIXED_PRICE) {
                        long issueTimeout = getTimeoutForIssue();
                        if (issueTimeout < systemConfig.getIssueTimeoutMinimum()) {
                            log.error("Abort issue of next product because the timeout would be shorter than allowed: {}", issueTimeout);
                            purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.PAYMENT_TIMEOUT));
                            currentProduct.setDenied(true);
                            changeState(PosState.ISSUE_FINISHED);
                        } else {
                            coreService.issueProduct(currentProduct, issueTimeout);
                            currentIssueTimeout = System.currentTimeMillis() + issueTimeout;
                            changeState(PosState.WAIT_FOR_PRODUCT_ISSUE);
                        }
                    } else {
                        purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.WAIT_FOR_SCALE_ZERO));
                        changeState(PosState.WAIT_FOR_SCALE_ZERO);
                        scaleZeroWindow.setVisible(true);
                        productScaleService.setZero();
                    }
                }
                break;
            case MACHINE_BLOCKED:
                // A blocked machine before issuing ends the whole issue phase.
                if(posState == PosState.WAIT_FOR_READY_TO_ISSUE) {
                    changeState(PosState.ISSUE_FINISHED);
                }
                break;
            case PRODUCT_ISSUED:
                if(posState == PosState.WAIT_FOR_PRODUCT_ISSUE) {
                    currentProduct.setDelivered(true);
                    changeState(PosState.ISSUE_PRODUCT);
                }
                break;
            case ISSUE_ABORTED:
                // An expected abort, after a too-heavy reading or a denial, just moves on. An
                // abort during a normal issue also denies the product.
                if(posState == PosState.WAIT_FOR_ISSUE_ABORT){
                    changeState(PosState.ISSUE_PRODUCT);
                    break;
                }
                if(posState == PosState.WAIT_FOR_PRODUCT_ISSUE){
                    log.error("Got issue abort from core");
                    currentProduct.setDenied(true);
                    changeState(PosState.ISSUE_PRODUCT);
                }
                break;
            case PRODUCT_ON_SCALE:
                purchaseSocketService.sendMessage(PurchaseSocketDTO.fromCommand(PurchaseUpdateCommand.WAIT_FOR_SCALE_APPROVE));
                if(posState != PosState.WAIT_FOR_ISSUE_TO_SCALE){
                    break;
                }
                scaleApproveWindow.setVisible(true);
                changeState(PosState.WAIT_FOR_SCALE_APPROVE);
                break;
        }
    }

    @Override
    public void onIssueError(IssueErrors error) {
        switch (error){
            //Emergency stop if the core is broken
            case UNABLE_TO_LAY_DOWN_IN_SHELF:
            case UNABLE_TO_PICKUP_FROM_TRAY:
            case UNABLE_TO_LAY_DOWN_IN_TRAY:
            case UNABLE_TO_OPEN_TRAY:
            case TRAY_NOT_CLOSED:
            case TRASH_FULL:
            case UNABLE_TO_STACK_TRASH:
                if(posState == PosState.IDLE || EnumSet.range(PosState.ISSUE_FINISHED, PosState.PRINT_RECEIPT).contains(posState)){
                    //Ignore if idle or once the issue has finished
                    return;
                }
                changeState(PosState.ISSUE_FINISHED);
                break;
            case SCALE_WEIGHT_TIMEOUT:
            case PRODUCT_UNAVAILABLE:
            case UNABLE_TO_PICKUP_FROM_SHELF:
            case ROBOT_BUSY:
                // Only while the current product is being issued.
                if(!EnumSet.range(PosState.WAIT_FOR_READY_TO_ISSUE, PosState.WAIT_FOR_SCALE_APPROVE).contains(posState)){
                    break;
                }
                currentProduct.setDenied(true);
                changeState(PosState.ISSUE_PRODUCT);
                break;
        }
        // Reached for every error except the hardware faults that returned early above.
        log.error("Got issue error {}", error);
    }

    @Override
    public void onInterMediateStatus(IntermediateStatusInformation intermediateStatus) {
        // Only while the payment is being started; after START, terminal status is not forwarded.
        if(posState == PosState.START) {
            purchaseSocketService.sendMessage(PurchaseSocketDTO.fromZvtAndCommand(PurchaseUpdateCommand.WAITING_FOR_PAYMENT, intermediateStatus.getStatus()));
        }
    }

    @Override
    public void run() {
        // Never ends. An exception from a pass is logged and the state is left unchanged, so the
        // same state is tried again on the next pass.
        while (true) {
            try {
                next();
            } catch (Exception e) {
                log.error("Error in pos service: {}", e.getMessage());
            }
        }
    }

    public PosState getPosState() {
        return posState;
    }
}
