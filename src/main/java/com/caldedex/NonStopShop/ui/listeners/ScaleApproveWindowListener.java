/*
 * Callbacks for the deny and approve buttons of the scale approve window.
 */
package com.caldedex.NonStopShop.ui.listeners;

public interface ScaleApproveWindowListener {
    void onScaleDeny();
    void onScaleApprove();
}
