/*
 * Holds one scale reading: the weight in kilograms with underload, overload and still flags. The
 * no-arg constructor gives a zero reading that is not still.
 */
package com.caldedex.NonStopShop.scale;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ProductScaleValue {
    BigDecimal value;
    boolean underload;
    boolean overload;
    boolean scaleStill;
    public ProductScaleValue(){
        this.value = BigDecimal.ZERO;
        this.underload=false;
        this.overload=false;
        this.scaleStill=false;
    }
    public int getValueGramm(){
        // intValue truncates toward zero, so 1.2345 kg gives 1234.
        return value.multiply(new BigDecimal(1000)).intValue();
    }
}
