/*
 * Update commands for an issue, such as product on scale or machine blocked.
 */
package com.caldedex.NonStopShop.data.dtos;

public enum IssueUpdateCommand {
    PRODUCT_ON_SCALE,
    PRODUCT_ISSUED,
    ISSUE_ABORTED,
    READY_FOR_ISSUE,
    MACHINE_BLOCKED
}
