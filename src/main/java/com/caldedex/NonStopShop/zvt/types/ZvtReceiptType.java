package com.caldedex.NonStopShop.zvt.types;

/**
* Enum type that defines the different types of receipts.
*/
public enum ZvtReceiptType {
    MERCHANT_RECEIPT,
    CUSTOMER_RECEIPT,
    ADMIN_RECEIPT,
    /**
     * NONE is an ordinary constant, so it can stand for no receipt without null.
     */
    NONE,
}
