/*
 * Checks the weight rules of a price-per-weight product: tare from tray and package weight, price
 * from the net weight, and the valid range up to the maximum weight.
 */
package com.caldedex.NonStopShop.data.dtos;

import static org.assertj.core.api.Assertions.assertThat;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class PurchaseProductTest {

    private static PurchaseProduct weighed() {
        PurchaseProduct product = new PurchaseProduct();
        product.setPriceType(PriceType.PRICE_PER_WEIGHT);
        product.setPricePerKg(new BigDecimal("2.99"));
        product.setPackageWeight(15);
        product.setMaximumWeight(1500);
        return product;
    }

    @Test
    void tareIsRoundedUpToEvenAbove3000Grams() {
        PurchaseProduct product = weighed();
        // 200 g tray plus 15 g package is 215 g, shown as 216 above 3000 g gross; net is 3500 -
        // 216 = 3284 g.
        product.setScaleValue(3500, 200);
        assertThat(product.getTareValue()).isEqualTo(216);
        assertThat(product.getActualWeight()).isEqualTo(3284);
        product.setScaleValue(3000, 200);
        // At exactly 3000 g the odd tare of 215 stays.
        assertThat(product.getTareValue()).isEqualTo(215);
    }

    @Test
    void priceFollowsTheWeightAndTheMaximumWeight() {
        PurchaseProduct product = weighed();
        product.setScaleValue(3500, 200);
        // The values fit 3.284 kg × 2.99 = 9.819 → 9.82, and the 1500 g maximum × 2.99 = 4.485 →
        // 4.49.
        assertThat(product.getPrice()).isEqualByComparingTo("9.82");
        assertThat(product.getMaxPrice()).isEqualByComparingTo("4.49");
    }

    @Test
    void onlyWeighedProductsUpToTheMaximumWeightAreValid() {
        PurchaseProduct product = weighed();
        // The gross minus tray and package leaves exactly 1500 g, the maximum, which is valid;
        // 1501 g is not, and 0 g is not either.
        product.setScaleValue(1515 + 290, 290);
        assertThat(product.scaleValueIsValid()).isTrue();
        product.setScaleValue(1516 + 290, 290);
        assertThat(product.scaleValueIsValid()).isFalse();
        product.setScaleValue(15 + 290, 290);
        assertThat(product.scaleValueIsValid()).isFalse();
        // A fixed-price product is never valid, whatever its weight.
        product.setPriceType(PriceType.FIXED_PRICE);
        product.setActualWeight(100);
        assertThat(product.scaleValueIsValid()).isFalse();
    }
}
