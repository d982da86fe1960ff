/*
 * Lists the reasons an issue can fail, each with a numeric code and a readable message, exposed
 * through Lombok getters. The thousands digit groups the codes by area: 1000 for shelf and tray
 * handling, 2000 for the scale, 3000 for the output tray, 4000 for trash, 5000 for availability
 * and 6000 for the overall timeout.
 */
package com.caldedex.NonStopShop.data.dtos;

import lombok.Getter;

@Getter
public enum IssueErrors {

    UNABLE_TO_PICKUP_FROM_SHELF(1000, "Unable to pickup product from shelf"),
    UNABLE_TO_LAY_DOWN_IN_SHELF(1010, "Unable to lay down product in shelf"),
    UNABLE_TO_PICKUP_FROM_TRAY(1100, "Unable to pickup product from output Tray"),
    UNABLE_TO_LAY_DOWN_IN_TRAY(1110, "Unable to lay down product in output Tray"),
    SCALE_WEIGHT_TIMEOUT(2000,"timeout while waiting for scale weight approve"),
    UNABLE_TO_OPEN_TRAY(3000,"unable to open the output tray"),
    TRAY_NOT_CLOSED(3010, "The output tray was not closed properly"),
    TRAY_NOT_EMPTY(3020,"Output tray not empty after close"),
    TRASH_FULL(4000,"All output trays ar full"),
    UNABLE_TO_STACK_TRASH(4010, "Unable to stack trash"),
    PRODUCT_UNAVAILABLE(5000, "product is not available"),
    ROBOT_BUSY(5010, "Robot blocked by mutex"),
    TIMEOUT(6000, "Timeout in issue process");

    private final int code;
    private final String message;

    IssueErrors(int code, String message){
        this.code = code;
        this.message = message;
    }

    /**
     * Prints the code and message instead of the constant name; for example, TIMEOUT becomes
     * "6000: Timeout in issue process".
     */
    @Override
    public String toString() {
        return code + ": " + message;
    }
}
