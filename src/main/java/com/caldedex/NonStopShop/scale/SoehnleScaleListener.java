/*
 * Receives each parsed reading from SoehnleScaleAdapter; ProductScaleService implements it to
 * store and pass on values.
 */
package com.caldedex.NonStopShop.scale;

public interface SoehnleScaleListener {
    public void processNewValue(ProductScaleValue value);
}
