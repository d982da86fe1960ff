/*
 * Drives a card payment terminal through one shared state machine held in _currentState. Caller
 * threads move it into request states under a fair lock and then poll until it moves on. The
 * worker thread started here acts on the current state every pass: it sends registration,
 * authorization, completion, abort and end-of-day commands, runs periodic diagnostics and enforces
 * timeouts. Terminal replies arrive through the ZvtEventListener callbacks, which advance the
 * state and gather receipts. A successful startPayment is followed by one of issueCompleted,
 * issuePartialCompleted or issueFailed, and endPayment returns a completed payment to READY.
 */
package com.caldedex.NonStopShop.zvt.service;

import com.caldedex.NonStopShop.config.SystemConfig;
import com.caldedex.NonStopShop.data.models.CloudEndOfDayReceipt;
import com.caldedex.NonStopShop.data.repositories.CloudEndOfDayReceiptRepository;
import com.caldedex.NonStopShop.zvt.PaymentConfig;
import com.caldedex.NonStopShop.zvt.error.PaymentSystemNotReadyException;
import com.caldedex.NonStopShop.zvt.error.ZvtPaymentException;
import com.caldedex.NonStopShop.zvt.types.IntermediateStatusInformation;
import com.caldedex.NonStopShop.zvt.types.PaymentInformation;
import com.caldedex.NonStopShop.zvt.types.StatusInformationAuthorization;
import com.caldedex.NonStopShop.zvt.types.TerminalStatusEnum;
import com.caldedex.NonStopShop.zvt.types.ZvtAPDU;
import com.caldedex.NonStopShop.zvt.types.ZvtEnumHelper;
import com.caldedex.NonStopShop.zvt.types.ZvtErrors;
import com.caldedex.NonStopShop.zvt.types.ZvtPaymentState;
import com.caldedex.NonStopShop.zvt.types.ZvtReceipt;
import com.caldedex.NonStopShop.zvt.types.ZvtReceiptType;

import java.io.IOException;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ZvtPaymentService implements Runnable, ZvtEventListener
{
	private static final Logger log = LoggerFactory.getLogger(ZvtPaymentService.class);

	private final ZvtService _zvtService;
	private final PaymentConfig _paymentConfig;
	/**
	 * Fair lock, so waiting callers get it in arrival order; it guards only the switch into a new
	 * state, never the polling that follows.
	 */
	private final Lock _mutex = new ReentrantLock(true);
	/**
	 * Name of the current holder; it is used only in the log when acquisition fails and is reset
	 * to "" on release.
	 */
	private String _mutexHolder;
	/**
	 * Read and written by caller threads, the worker thread and the terminal callbacks; every
	 * change goes through changeState.
	 */
	private ZvtPaymentState _currentState;
	private final Thread _ownThread;
	/**
	 * Millisecond timestamp of the last changeState; the run loop measures all per-state timeouts
	 * from it.
	 */
	private long _lastStateChange;
	
	private int _currentAmount;
	private int _currentPartialAmount;
	/**
	 * Created when authorization is sent, filled by the approval status and receipts, returned by
	 * the issue methods and cleared at END_PAYMENT.
	 */
	private PaymentInformation _currentPaymentInfo;
	private final ZvtEnumHelper _enumHelper;
	/**
	 * DISABLED when payment is skipped and NO_CONNECTION after connectionError; otherwise it comes
	 * from the status enquiry reply.
	 */
	private TerminalStatusEnum _terminalStatus = TerminalStatusEnum.UNKNOWN;
	private final CloudEndOfDayReceiptRepository cloudEndOfDayReceiptRepository;
	/**
	 * Set once a day by the scheduler and cleared only in EOD_DONE, so a failed end of day stays
	 * pending and is tried again.
	 */
	private final AtomicBoolean eodNeeded = new AtomicBoolean(false);

	/**
	 * Listeners receive only intermediate status events, and only during authorization.
	 */
	private final List<PaymentEventListener> paymentEventListeners = new ArrayList<PaymentEventListener>();
	public void addListener(PaymentEventListener listener){
		paymentEventListeners.add(listener);
	}


	/**
	 * Registers itself for terminal events first. With payment skipped, no scheduler or worker
	 * thread exists, so the state stays UNINITIALIZED and terminal status stays DISABLED.
	 */
	public ZvtPaymentService(ZvtService zvtService,PaymentConfig paymentConfig,ZvtEnumHelper enumHelper,CloudEndOfDayReceiptRepository cloudEndOfDayReceiptRepository,SystemConfig systemConfig){
		_zvtService = zvtService;
		_paymentConfig = paymentConfig;
		_enumHelper = enumHelper;
		this.cloudEndOfDayReceiptRepository = cloudEndOfDayReceiptRepository;
		_zvtService.addEventListener(this);
		if (systemConfig.isSkipPayment()){
			_ownThread = null;
			_currentState = ZvtPaymentState.UNINITIALIZED;
			_terminalStatus = TerminalStatusEnum.DISABLED;
			return;
		}
		setupEODScheduler();
		// READY is set before the thread starts, so its first pass already sees a usable state.
		changeState(ZvtPaymentState.READY);
		_ownThread = new Thread(this, this.getClass().getSimpleName());
		_ownThread.start();
	}

	/**
	 * Computes the delay to the next local midnight and then flags end of day every 86400 s.
	 * Example: at 14:30 today's 00:00 is earlier, so nextRun is tomorrow 00:00 and the delay is
	 * 34200 s. The run loop does the actual work.
	 */
	private void setupEODScheduler(){
		ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
		ZonedDateTime nextRun = now.withHour(0).withMinute(0).withSecond(0);
		if(now.compareTo(nextRun) > 0)
			nextRun = nextRun.plusDays(1);
		Duration duration = Duration.between(now, nextRun);
		long initialDelay = duration.getSeconds();
		ScheduledExecutorService scheduler =
				Executors.newScheduledThreadPool(1);
		scheduler.scheduleAtFixedRate(
				() -> eodNeeded.set(true),
				initialDelay,
				TimeUnit.DAYS.toSeconds(1),
				TimeUnit.SECONDS);
	}

	/**
	 * Waits up to mutexTimeout ms and returns false on timeout or interrupt instead of throwing;
	 * the holder name is recorded only on success.
	 */
	private boolean getLock(String holderName){
		try {
			boolean result = _mutex.tryLock(_paymentConfig.getMutexTimeout(),TimeUnit.MILLISECONDS);
			if (result){
				_mutexHolder = holderName;
				return true;
			}
			log.error("Unable to get ZVT-mutex for " + holderName + ". held by " + _mutexHolder);
			return false;
		} catch (InterruptedException e) {
			log.error("Wait for MDB mutex was interrupted!");
			return false;
		}

	}

	/**
	 * Errors from unlock, such as the calling thread not holding the lock, are logged and not
	 * thrown.
	 */
	private void releaseLock(){
		try {
			_mutex.unlock();
			_mutexHolder = "";
		}catch (Exception e){
			log.error("Error unlocking payment mutex",e);
		}
	}

	/**
	 * Any IO error from closing is dropped; NOT_AVAILABLE makes the run loop attempt
	 * re-registration after reconnectPeriod.
	 */
	private void connectionError(){
		try {
			_zvtService.closeConnection();
		}catch (IOException ignore){}
		changeState(ZvtPaymentState.NOT_AVAILABLE);
		_terminalStatus = TerminalStatusEnum.NO_CONNECTION;
	}

	/**
	 * Logs the milliseconds spent in the previous state, then stamps the new one.
	 */
	private void changeState(ZvtPaymentState newState){
		long newTime = new Date().getTime();
		log.debug("ZvtPaymentStateMachine state change: " + _currentState + " -> " + newState + ", after: " + (newTime - _lastStateChange));
		_lastStateChange = new Date().getTime();
		_currentState = newState;
	}

	private void sendWaitForIssue() throws IOException {
		log.debug("Send wait for issue command!");
		_zvtService.sendWaitForIssue();
	}


	/**
	 * Returns true once the terminal approved and waits for goods, false if it refused, and throws
	 * on timeout or a registration or send error.
	 */
	public boolean startPayment(int amount) throws PaymentSystemNotReadyException, ZvtPaymentException {
		if(!getLock("startPayment")){
			throw new PaymentSystemNotReadyException("Unable to get mutex for payment authorization");
		}
		try{
			log.debug("Got lock for payment start!");
			// Polls in 500 ms steps. With mutexTimeout 2000, the checks at 0 through 2000 pass and
			// 2500 throws, so it waits about 2.5 s at most. An interrupted sleep adds nothing to
			// the count.
			long waitTime = 0;
			while(_currentState != ZvtPaymentState.READY){
				if (waitTime > _paymentConfig.getMutexTimeout()){
					log.error("Unable to start payment authorization within timeout. StateMachine Not ready!: " + _currentState);
					throw new PaymentSystemNotReadyException("Unable to start payment authorization. Not initialized!");
				}
				log.debug("Wait for payment machine to be ready: " + _currentState + ", " +waitTime);
				try {
					TimeUnit.MILLISECONDS.sleep(500);
					waitTime= waitTime + 500;
				} catch (InterruptedException ignore) {

				}
			}
			_currentAmount = amount;
			changeState(ZvtPaymentState.AUTHORIZATION_REGISTRATION);
		}finally {
			// The lock is released before the second wait, so diagnostics and end of day are not
			// held up while the terminal authorizes.
			releaseLock();
		}

		int waitTime = 0;
		while (_currentState != ZvtPaymentState.WAIT_FOR_ISSUE_OF_GOODS){
			// Refusal ends the payment here, and the run loop then resets the fields and returns
			// to READY.
			if (_currentState == ZvtPaymentState.AUTHORIZATION_FAILED){
				changeState(ZvtPaymentState.END_PAYMENT);
				return false;
			}
			// On timeout the payment is aborted at the terminal before throwing.
			if (waitTime > _paymentConfig.getPaymentStartTimeout()){
				changeState(ZvtPaymentState.ABORT_PAYMENT);
				log.error("Unable to start payment within timeout");
				throw new ZvtPaymentException("Unable to start payment within timeout");
			}
			if (_currentState == ZvtPaymentState.AUTHORIZATION_ERROR){
				log.error("Unable to start payment authorization.");
				connectionError();
				throw new PaymentSystemNotReadyException("Unable to start payment authorization. Not initialized!");
			}
			try {
				// waitTime grows by 20 per pass even if wait returns early, so it counts passes
				// rather than exact time.
				synchronized (this){
					this.wait(20);
					waitTime += 20;
				}
			} catch (InterruptedException ignore) {

			}
		}
		return true;
	}

	/**
	 * Returns null without any change unless goods are awaited, for example after the run loop
	 * aborted on the product issue timeout. The run loop then sends the completion, and
	 * processCompletion sets PAYMENT_COMPLETED.
	 */
	public PaymentInformation issueCompleted() throws ZvtPaymentException, PaymentSystemNotReadyException {
		if(!getLock("issue completed")){
			throw new PaymentSystemNotReadyException("Unable to get mutex for issue completed");
		}
		try {
			if (_currentState != ZvtPaymentState.WAIT_FOR_ISSUE_OF_GOODS){
				return null;
			}
			changeState(ZvtPaymentState.ISSUE_COMPLETED);
		}finally{
			releaseLock();
		}

		int waitTime = 0;
		while(_currentState != ZvtPaymentState.PAYMENT_COMPLETED){
			if (waitTime > _paymentConfig.getPaymentCompletionTimeout()){
				log.error("timeout while payment completion");
				connectionError();
				throw new ZvtPaymentException("Error completing the payment");
			}
			if (_currentState == ZvtPaymentState.PAYMENT_COMPLETION_ERROR){
				connectionError();
				throw new ZvtPaymentException("Error completing the payment");
			}
			try {
				synchronized(this) {
					this.wait(20);
					waitTime += 20;
				}
			} catch (InterruptedException ignore) {

			}
		}
		return _currentPaymentInfo;
	}

	/**
	 * Same as issueCompleted, except the stored amount is sent with the partial completion.
	 */
	public PaymentInformation issuePartialCompleted(int amount) throws ZvtPaymentException, PaymentSystemNotReadyException {
		if(!getLock("issue partial completed")){
			throw new PaymentSystemNotReadyException("Unable to get mutex for issue partial completed");
		}
		try {
			if (_currentState != ZvtPaymentState.WAIT_FOR_ISSUE_OF_GOODS){
				return null;
			}
			_currentPartialAmount = amount;
			changeState(ZvtPaymentState.ISSUE_PARTIAL_COMPLETED);
		}finally{
			releaseLock();
		}

		int waitTime = 0;
		while(_currentState != ZvtPaymentState.PAYMENT_COMPLETED){
			if (waitTime > _paymentConfig.getPaymentCompletionTimeout()){
				log.error("timeout while payment completion");
				connectionError();
				throw new ZvtPaymentException("Error completing the payment");
			}
			if (_currentState == ZvtPaymentState.PAYMENT_COMPLETION_ERROR){
				connectionError();
				throw new ZvtPaymentException("Error completing the payment");
			}
			try {
				synchronized(this) {
					this.wait(20);
					waitTime += 20;
				}
			} catch (InterruptedException ignore) {

			}
		}
		return _currentPaymentInfo;
	}

	/**
	 * ISSUE_FAILED leads through ABORT_PAYMENT to the terminal abort, whose reply processAbort
	 * turns into PAYMENT_COMPLETED. If that reply never comes, the 60 s fallback moves to
	 * END_PAYMENT and READY, so this loop runs into paymentCompletionTimeout, calls
	 * connectionError and throws.
	 */
	public PaymentInformation issueFailed() throws ZvtPaymentException, PaymentSystemNotReadyException {
		if(!getLock("issue Failed")){
			throw new PaymentSystemNotReadyException("Unable to get mutex for issue failed");
		}
		try {
			if (_currentState != ZvtPaymentState.WAIT_FOR_ISSUE_OF_GOODS){
				return null;
			}
			changeState(ZvtPaymentState.ISSUE_FAILED);
		}finally{
			releaseLock();
		}

		int waitTime = 0;
		while(_currentState != ZvtPaymentState.PAYMENT_COMPLETED){
			if (waitTime > _paymentConfig.getPaymentCompletionTimeout()){
				log.error("timeout while payment abort");
				connectionError();
				throw new ZvtPaymentException("Error aborting the payment");
			}
			if (_currentState == ZvtPaymentState.PAYMENT_COMPLETION_ERROR){
				connectionError();
				throw new ZvtPaymentException("Error aborting the payment");
			}
			try {
				synchronized(this) {
					this.wait(20);
					waitTime += 20;
				}
			} catch (InterruptedException ignore) {

			}
		}
		return _currentPaymentInfo;
	}


	/**
	 * Acts only on a completed payment; the run loop then clears the payment data, closes the
	 * connection and returns to READY.
	 */
	public void endPayment(){
		if (_currentState == ZvtPaymentState.PAYMENT_COMPLETED){
			changeState(ZvtPaymentState.END_PAYMENT);
		}
	}

	public TerminalStatusEnum getTerminalStatus() {
		return _terminalStatus;
	}

	/**
	 * The meaning of a completion reply depends on the state that sent the request; in all other
	 * states it is ignored.
	 */
	@Override
	public void processCompletion(ZvtAPDU data) {
		switch(_currentState){
			// Re-registration succeeded, so a status enquiry follows to read the terminal status.
			case DIAG_WAIT_FOR_RE_REGISTRATION:
				try {
					_zvtService.sendStatusEnquiry();
					changeState(ZvtPaymentState.DIAG_WAIT_FOR_STATUS_ENQUIRY);
				} catch (IOException e) {
					changeState(ZvtPaymentState.DIAG_ERROR);
				}
				break;
			case DIAG_WAIT_FOR_STATUS_ENQUIRY:
				try {
					_zvtService.closeConnection();
					// When the third data byte equals 0x01, the fourth is mapped to the terminal
					// status; otherwise the status becomes UNKNOWN. The connection is closed first
					// in both cases.
					if(data.getDataArray()[2] == 0x01){
						if (_terminalStatus == TerminalStatusEnum.NO_CONNECTION){
							log.info("Connection to Terminal successful");
						}
						_terminalStatus = _enumHelper.getTerminalStatusByValue(data.getDataArray()[3]);
					}else{
						_terminalStatus = TerminalStatusEnum.UNKNOWN;
					}
					log.debug("new terminal Status: " + _terminalStatus.getName());
					changeState(ZvtPaymentState.DIAG_DONE);
				} catch (IOException e) {
					log.error("Unable to close zvt connection after status enquiry!");
					changeState(ZvtPaymentState.DIAG_ERROR);
				}
				break;

			// Registration was acknowledged, so the run loop's next pass sends the authorization.
			case AUTHORIZATION_WAIT_FOR_REGISTRATION:
				changeState(ZvtPaymentState.START_AUTHORIZATION);
				break;

			case WAIT_FOR_PAYMENT_COMPLETION:
				changeState(ZvtPaymentState.PAYMENT_COMPLETED);
				break;

			case EOD_WAIT_FOR_COMPLETION:
				changeState(ZvtPaymentState.EOD_DONE);
				break;
		}
	}

	@Override
	public void processStatus(StatusInformationAuthorization status) {
		// An IO error from the ACK or from a wait-for-issue send in WAIT_FOR_ISSUE_OF_GOODS
		// reaches the outer catch and drops the connection.
		try{
			switch (_currentState){
				case EOD_WAIT_FOR_COMPLETION:
					// Every status during end of day is acknowledged so the terminal goes on.
					_zvtService.sendACK();
					break;

				case WAIT_FOR_AUTHORIZATION:
					try{
						if(status.getResult() == ZvtErrors.NO_ERROR_00)
						{
							// _currentPaymentInfo was created before entering
							// WAIT_FOR_AUTHORIZATION. Any error reading the status counts as a
							// refused authorization; a failed send below does not.
							_currentPaymentInfo.setPaymentAuthorizationInfo(status);
							changeState(ZvtPaymentState.WAIT_FOR_ISSUE_OF_GOODS);
							sendWaitForIssue();
						}else {
							changeState(ZvtPaymentState.AUTHORIZATION_FAILED);
						}
					}catch (IOException e){
						// Approved already: the payment stays waiting for the issue of goods, so it
						// is still completed or aborted at the terminal.
						log.error("Error sending wait for issue", e);
					}catch (Exception e){
						log.error("Error reading zvt status information:");
						changeState(ZvtPaymentState.AUTHORIZATION_FAILED);
					}
					break;

				// Any further status while goods are awaited is answered with another
				// wait-for-issue.
				case WAIT_FOR_ISSUE_OF_GOODS:
					sendWaitForIssue();
					break;

			}
		}catch (IOException e){
			log.error("Error sending zvt data",e);
			connectionError();
		}
	}

	@Override
	public void processIntermediateStatus(IntermediateStatusInformation intermediateStatus) {
		switch (_currentState){
			case WAIT_FOR_AUTHORIZATION:
				paymentEventListeners.forEach(l -> l.onInterMediateStatus(intermediateStatus));
				break;
		}
	}

	@Override
	public void processAbort() {
		switch(_currentState){
			case ABORT_WAIT_FOR_TERMINAL_ABORT:
				changeState(ZvtPaymentState.PAYMENT_COMPLETED);
				break;
			case WAIT_FOR_AUTHORIZATION:
			case AUTHORIZATION_WAIT_FOR_REGISTRATION:
				changeState(ZvtPaymentState.AUTHORIZATION_ERROR);
				break;
			case DIAG_WAIT_FOR_STATUS_ENQUIRY:
			case DIAG_WAIT_FOR_RE_REGISTRATION:
				changeState(ZvtPaymentState.DIAG_ERROR);
				break;
			case WAIT_FOR_PAYMENT_COMPLETION:
				changeState(ZvtPaymentState.PAYMENT_COMPLETION_ERROR);
				break;
		}
	}

	@Override
	public void processPrintBlock(ZvtReceipt receipt) {
		if (receipt != null && receipt.getType() != ZvtReceiptType.NONE){
			if (receipt.getType() == ZvtReceiptType.MERCHANT_RECEIPT && _currentPaymentInfo != null){
				_currentPaymentInfo.setMerchantReceipt(receipt);
			}else if (receipt.getType() == ZvtReceiptType.CUSTOMER_RECEIPT && _currentPaymentInfo != null) {
				_currentPaymentInfo.setCustomerReceipt(receipt);
			}else if(receipt.getType() == ZvtReceiptType.ADMIN_RECEIPT){
				CloudEndOfDayReceipt cloudReceipt = new CloudEndOfDayReceipt(receipt);
				cloudEndOfDayReceiptRepository.save(cloudReceipt);
			}
		}else{
			log.error("Received invalid receipt");
		}

	}

	@Override
	public void processACK() {
		switch (_currentState){
			case EOD_START_WAIT_FOR_ACK:
				changeState(ZvtPaymentState.EOD_WAIT_FOR_COMPLETION);
				break;
		}
	}

	@Override
	public void run() {
		long lastDiagnostics = 0;
		long lastReconnect = 0;
		long lastEodTry = 0;
		while(true){
			try {
				synchronized (this) {
					this.wait(100);
				}
				// End of day starts only from READY and is tried at most once a minute. Taking the
				// lock keeps it from switching the state while startPayment holds the lock.
				if (_currentState == ZvtPaymentState.READY && eodNeeded.get() && new Date().getTime() - lastEodTry > 60000){
					if (getLock("end of day")){
						try {
							changeState(ZvtPaymentState.END_OF_DAY_START);
						}finally{
							releaseLock();
						}
					}
					// Stamped even when the lock was not obtained, so the next attempt waits the
					// full minute.
					lastEodTry = new Date().getTime();
				}
				switch(_currentState){
					case READY:
						if (new Date().getTime() - lastDiagnostics > _paymentConfig.getDiagnosticsPeriod()){
							if(getLock("terminal diagnostics")){
								try {
									// The state is set before sending so the reply is never
									// processed in READY.
									changeState(ZvtPaymentState.DIAG_WAIT_FOR_STATUS_ENQUIRY);
									_zvtService.sendStatusEnquiry();
								} catch (IOException e) {
									log.error("Error sending status enquiry for terminal diagnostics");
									connectionError();
								}finally {
									releaseLock();
								}
							}
							lastDiagnostics = new Date().getTime();
						}
						break;

					case NOT_AVAILABLE:
						// Re-registration is followed by a status enquiry from processCompletion,
						// and success leads through DIAG_DONE back to READY.
						if (new Date().getTime() - lastReconnect > _paymentConfig.getReconnectPeriod()){
							if(getLock("terminal reconnection")){
								try {
									changeState(ZvtPaymentState.DIAG_WAIT_FOR_RE_REGISTRATION);
									_zvtService.registration();
								} catch (IOException e) {
									log.error("Error sending status enquiry for terminal reconnection");
									connectionError();
								}finally {
									releaseLock();
								}
							}else{
								log.error("Unable to get mutex to start terminal reconnection.");
							}
							lastReconnect = new Date().getTime();
						}
						break;
					case DIAG_WAIT_FOR_STATUS_ENQUIRY:
					case DIAG_WAIT_FOR_RE_REGISTRATION:
						// A stalled diagnostic goes to DIAG_ERROR, which the next pass turns into
						// NOT_AVAILABLE.
						if (new Date().getTime() - _lastStateChange > _paymentConfig.getDiagnosticsTimeout()){
							log.error("Unable to do re registration or status enquiry within timeout: " + (new Date().getTime() - _lastStateChange));
							changeState(ZvtPaymentState.DIAG_ERROR);
						}
						break;

					case DIAG_DONE:
						changeState(ZvtPaymentState.READY);
						break;

					case DIAG_ERROR:
						connectionError();
						break;

					case AUTHORIZATION_REGISTRATION:
						try {
							_zvtService.registration();
							changeState(ZvtPaymentState.AUTHORIZATION_WAIT_FOR_REGISTRATION);
						} catch (IOException e) {
							log.error("Error sending registration!");
							changeState(ZvtPaymentState.AUTHORIZATION_ERROR);
						}
						break;

					case START_AUTHORIZATION:
						try {
							_zvtService.sendAuthorization(_currentAmount);
							// PaymentInformation exists before WAIT_FOR_AUTHORIZATION, so the
							// approval status and receipts have a place to go.
							_currentPaymentInfo = new PaymentInformation();
							changeState(ZvtPaymentState.WAIT_FOR_AUTHORIZATION);
						} catch (IOException e) {
						 	log.error("Error sending start Payment!");
						 	changeState(ZvtPaymentState.AUTHORIZATION_ERROR);
						}
						break;

					case ISSUE_COMPLETED:
						try {
							_zvtService.finishPayment();
							changeState(ZvtPaymentState.WAIT_FOR_PAYMENT_COMPLETION);
						} catch (IOException e) {
							log.error("Unable to send payment completion.");
							changeState(ZvtPaymentState.PAYMENT_COMPLETION_ERROR);
						}
						break;
					case ISSUE_PARTIAL_COMPLETED:
						try {
							_zvtService.finishPartialPayment(_currentPartialAmount);
							changeState(ZvtPaymentState.WAIT_FOR_PAYMENT_COMPLETION);
						} catch (IOException e) {
							log.error("Unable to send payment completion.");
							changeState(ZvtPaymentState.PAYMENT_COMPLETION_ERROR);
						}
						break;
					case ISSUE_FAILED:
						log.warn("Payment service got issue failed.");
						changeState(ZvtPaymentState.ABORT_PAYMENT);
						break;

					case ABORT_PAYMENT:
						try {
							_zvtService.abortPayment();
							changeState(ZvtPaymentState.ABORT_WAIT_FOR_TERMINAL_ABORT);
						} catch (IOException e) {
							log.error("Error sending abort payment");
							connectionError();
						}
						break;
					// If the terminal never confirms the abort within 60 s, the payment is closed
					// anyway.
					case ABORT_WAIT_FOR_TERMINAL_ABORT:
						if (new Date().getTime() - _lastStateChange > 60000){
							changeState(ZvtPaymentState.END_PAYMENT);
						}
						break;
					case END_PAYMENT:
						_currentAmount = 0;
						_currentPaymentInfo = null;
						_currentPartialAmount = 0;
						try {
							_zvtService.closeConnection();
						} catch (IOException ignore) {};
						// Diagnostics wait a full period after each payment rather than running
						// right away.
						lastDiagnostics = new Date().getTime();
						changeState(ZvtPaymentState.READY);
						break;
					case WAIT_FOR_ISSUE_OF_GOODS:
						// Measured from entering WAIT_FOR_ISSUE_OF_GOODS; after the abort, later
						// issue calls return null.
						if (new Date().getTime() - _lastStateChange > _paymentConfig.getProductIssueTimeout()){
							log.error("Timeout while waiting for product issue" + _paymentConfig.getProductIssueTimeout());
							changeState(ZvtPaymentState.ABORT_PAYMENT);
						}
						break;

					case EOD_START_WAIT_FOR_ACK:
						// No ACK within 30 s, or no completion within 120 s, drops the connection.
						// eodNeeded stays set, so end of day runs again once READY is back.
						if (new Date().getTime() - _lastStateChange > 30000){
							connectionError();
						}
						break;
					case EOD_WAIT_FOR_COMPLETION:
						if (new Date().getTime() - _lastStateChange > 120000){
							connectionError();
						}
						break;
					case EOD_DONE:
						eodNeeded.set(false);
						changeState(ZvtPaymentState.READY);
						break;
					case END_OF_DAY_START:
						try {
							_zvtService.endOfDay();
							changeState(ZvtPaymentState.EOD_START_WAIT_FOR_ACK);
						} catch (IOException e) {
							connectionError();
							log.error("Error while sending end of day to terminal.");
						}
						break;


					// Falls through to the default case after switching to READY.
					case UNINITIALIZED:
						changeState(ZvtPaymentState.READY);
					default:
						break;
				}
			} catch (InterruptedException ignore) {
				log.warn("Wait in Payment Statemachine was interrupted.");
			} catch (Exception e){
				log.error("Error in ZVT Payment Service: " + e.getMessage());
			}

		}
	}
}
