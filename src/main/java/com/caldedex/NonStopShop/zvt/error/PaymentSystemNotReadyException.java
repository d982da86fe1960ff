/*
 * Checked exception with an optional message and cause, where every constructor delegates to the
 * two-argument one.
 */
package com.caldedex.NonStopShop.zvt.error;

public class PaymentSystemNotReadyException extends Exception {
	public PaymentSystemNotReadyException() {
		this(null, null);
	}
	
	public PaymentSystemNotReadyException(final String message) {
		this(message, null);
	}
	
	public PaymentSystemNotReadyException(final Throwable cause) {
		this(cause != null ? cause.getMessage() : null, cause);
	}
	
	public PaymentSystemNotReadyException(final String message, final Throwable cause) {
		super(message);
		// The cause is attached only when it is not null.
		if(cause != null) {
			super.initCause(cause);
		}
	}
}
