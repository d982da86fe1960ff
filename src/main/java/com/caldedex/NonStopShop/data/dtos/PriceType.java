/*
 * Whether a product has a fixed price or is priced by weight.
 */
package com.caldedex.NonStopShop.data.dtos;

public enum PriceType {
    FIXED_PRICE,
    PRICE_PER_WEIGHT
}
