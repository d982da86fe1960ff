/*
 * States of the purchase machine; EnumSet ranges over them depend on this declaration order.
 */
package com.caldedex.NonStopShop.services;

public enum PosState {
	IDLE,
	START,
	ISSUE_PRODUCT,
	WAIT_FOR_READY_TO_ISSUE,
	WAIT_FOR_PRODUCT_ISSUE,
	WAIT_FOR_ISSUE_ABORT,
	WAIT_FOR_SCALE_ZERO,
	WAIT_FOR_ISSUE_TO_SCALE,
	WAIT_FOR_SCALE_APPROVE,
	ISSUE_FINISHED,
	COMPLETE_PAYMENT,
	PRINT_RECEIPT
}
