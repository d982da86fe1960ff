/*
 * Holds one product of a purchase, with Lombok accessors, plus the weighing logic for
 * weight-priced items. setScaleValue turns a raw scale reading in grams into a net weight and a
 * price. scaleValueIsValid then checks that net weight against the product's maximum. For
 * fixed-price products, setScaleValue does nothing and validation fails.
 */
package com.caldedex.NonStopShop.data.dtos;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.Data;

@Data
public class PurchaseProduct {
    private String id;
    private String nameDE;
    private String nameEN;
    private PriceType priceType;
    private BigDecimal price;
    private BigDecimal pricePerKg;
    private int packageWeight;
    private int estimatedWeight;
    private int maximumWeight;
    private int actualWeight;
    private BigDecimal tax;
    private String internalNumber;
    private int minimumAge;
    @lombok.Setter
    private boolean isDelivered = false;
    @lombok.Setter
    private boolean isDenied = false;
    @lombok.Setter
    private int tareValue;

    /**
     * Call this after setScaleValue has set actualWeight. A weight-priced product passes only with
     * a net weight from 1 up to and including maximumWeight.
     */
    public boolean scaleValueIsValid(){
        if (this.priceType != PriceType.PRICE_PER_WEIGHT){
            return false;
        }
        if(this.actualWeight < 1){
            return false;
        }
        return this.actualWeight <= this.maximumWeight;
    }

    public void setScaleValue(int scaleValue, int trayWeight){
        if(this.priceType != PriceType.PRICE_PER_WEIGHT){
            return;
        }

        // Example: a scale value of 3500 with a tray of 201 and a package of 20 gives a tare of
        // 221, rounded up to 222. The net weight is then 3278, and at 2.50 per kg the price is
        // 3.278 × 2.50 = 8.195, rounded to 8.20.
        if(scaleValue > 3000){
            //above 3000 the tare is rounded up to an even value
            this.tareValue = trayWeight + this.packageWeight;
            if(this.tareValue % 2 != 0){
                this.tareValue += 1;
            }
        } else {
            this.tareValue = trayWeight + this.packageWeight;
        }

        this.actualWeight = scaleValue - this.tareValue;

        this.price = new BigDecimal(actualWeight)
                .divide(new BigDecimal(1000),3, RoundingMode.HALF_UP)
                .multiply(pricePerKg)
                .setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Applies the same rounding steps as setScaleValue, but to maximumWeight instead of the
     * measured weight.
     */
    public BigDecimal getMaxPrice(){
        return new BigDecimal(this.maximumWeight)
                .divide(new BigDecimal(1000),3, RoundingMode.HALF_UP)
                .multiply(pricePerKg)
                .setScale(2, RoundingMode.HALF_UP);
    }
}
