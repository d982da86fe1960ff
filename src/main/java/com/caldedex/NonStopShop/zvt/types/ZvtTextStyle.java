/*
 * Holds three display flags. Lombok @Data generates the getters, setters, equals, hashCode and
 * toString. All flags start false.
 */
package com.caldedex.NonStopShop.zvt.types;

import lombok.Data;

@Data
public class ZvtTextStyle {
    private boolean centered;
    private boolean doubleWidth;
    private boolean doubleHeight;
}
