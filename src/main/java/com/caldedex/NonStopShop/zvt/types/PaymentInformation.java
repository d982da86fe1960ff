/*
 * Groups one payment's customer and merchant receipts with its authorization status; Lombok @Data
 * generates the accessors.
 */
package com.caldedex.NonStopShop.zvt.types;

import lombok.Data;

@Data
public class PaymentInformation {

    //customer receipt
    private ZvtReceipt customerReceipt;

    //merchant receipt
    private ZvtReceipt merchantReceipt;

    private StatusInformationAuthorization paymentAuthorizationInfo;
}
