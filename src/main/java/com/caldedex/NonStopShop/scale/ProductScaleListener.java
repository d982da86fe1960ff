/*
 * Receives each scale reading that ProductScaleService forwards to its listeners.
 */
package com.caldedex.NonStopShop.scale;

public interface ProductScaleListener {
    public void onNewValue(ProductScaleValue newValue);
}
