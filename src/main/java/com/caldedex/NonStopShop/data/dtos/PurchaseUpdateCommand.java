/*
 * Purchase update commands covering payment, scale weighing, product weight and issue completion.
 */
package com.caldedex.NonStopShop.data.dtos;

public enum PurchaseUpdateCommand {
    READY_FOR_PURCHASE,
    WAITING_FOR_PAYMENT,
    PAYMENT_FAILED,
    ISSUE_IN_PROGRESS,
    WAIT_FOR_SCALE_ZERO,
    WAIT_FOR_SCALE_APPROVE,
    PRODUCT_TOO_HEAVY,
    PAYMENT_TIMEOUT,
    ISSUE_COMPLETED
}
