/*
 * Stages a product issue can be in, including scale steps and abort.
 */
package com.caldedex.NonStopShop.data.dtos;

public enum IssueState {
    READY_FOR_ISSUE,
    ISSUE_IN_PROGRESS,
    ISSUE_TO_SCALE,
    WAIT_FOR_SCALE_APPROVAL,
    PRODUCT_ISSUED,
    ABORT_ISSUE
}
