package com.caldedex.NonStopShop.ui.listeners;

/**
 * Callbacks for the two buttons of the scale zero window.
 */
public interface ScaleZeroWindowListener {
    void onSetZero();
    void onApproveZero();
}
