/*
 * Checked exception for payment errors whose constructors all delegate to the message-and-cause
 * constructor.
 */
package com.caldedex.NonStopShop.zvt.error;

public class ZvtPaymentException extends Exception {
	public ZvtPaymentException() {
		this(null, null);
	}
	
	public ZvtPaymentException(final String message) {
		this(message, null);
	}
	
	/**
	 * With a cause, its message becomes this exception's message.
	 */
	public ZvtPaymentException(final Throwable cause) {
		this(cause != null ? cause.getMessage() : null, cause);
	}
	
	public ZvtPaymentException(final String message, final Throwable cause) {
		super(message);
		if(cause != null) {
			super.initCause(cause);
		}
	}
}
