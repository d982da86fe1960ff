package com.caldedex.NonStopShop.ui.listeners;

/**
 * Callbacks for the scale zero window, named as declared here.
 */
public interface ScaleZeroWindowListener {
    void onsetZero();
    void onApproveZero();
}
