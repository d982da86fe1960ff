package com.caldedex.NonStopShop.zvt.service;

import com.caldedex.NonStopShop.zvt.types.IntermediateStatusInformation;

/**
 * Receives the terminal's intermediate status while a payment is authorized.
 */
public interface PaymentEventListener {
    void onInterMediateStatus(IntermediateStatusInformation intermediateStatus);
}
