/*
 * Plain constants without fields, grouped by prefix into readiness, diagnosis, end-of-day,
 * authorization and issue-of-goods, and abort phases. Reordering them changes ordinal() and
 * compareTo results, which matters wherever code relies on declaration order.
 */
package com.caldedex.NonStopShop.zvt.types;

/**
* Enum class that controls the internal state-machine of the terminal implementation.
*/
public enum ZvtPaymentState {
    UNINITIALIZED,
    NOT_AVAILABLE,
    READY,

    DIAG_WAIT_FOR_RE_REGISTRATION,
    DIAG_WAIT_FOR_STATUS_ENQUIRY,
    DIAG_DONE,
    DIAG_ERROR,

    END_OF_DAY_START,
    EOD_START_WAIT_FOR_ACK,
    EOD_WAIT_FOR_COMPLETION,
    EOD_DONE,

    AUTHORIZATION_REGISTRATION,
    AUTHORIZATION_WAIT_FOR_REGISTRATION,
    START_AUTHORIZATION,
    WAIT_FOR_AUTHORIZATION,
    WAIT_FOR_ISSUE_OF_GOODS,
    ISSUE_COMPLETED,
    ISSUE_PARTIAL_COMPLETED,
    ISSUE_FAILED,
    WAIT_FOR_PAYMENT_COMPLETION,
    PAYMENT_COMPLETED,
    AUTHORIZATION_ERROR,

    AUTHORIZATION_FAILED,
    PAYMENT_COMPLETION_ERROR,

    ABORT_PAYMENT,
    ABORT_WAIT_FOR_TERMINAL_ABORT,

    END_PAYMENT,
}
