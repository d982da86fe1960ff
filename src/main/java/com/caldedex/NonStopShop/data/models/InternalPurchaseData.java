package com.caldedex.NonStopShop.data.models;

import com.caldedex.NonStopShop.zvt.types.PaymentInformation;

import java.util.List;

import lombok.Data;

/**
 * Everything kept of one purchase for the purchase report.
 */
@Data
public class InternalPurchaseData {
    private List<InternalPurchaseProduct> products;
    private String customerReceipt;
    private PaymentInformation terminalPaymentInformation;
    private String orderId;
}
