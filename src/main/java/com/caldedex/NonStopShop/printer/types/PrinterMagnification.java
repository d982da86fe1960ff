/*
 * Lists magnification levels; setSize shifts each value into bits 2 and 3 of the mode byte.
 */
package com.caldedex.NonStopShop.printer.types;

public enum PrinterMagnification {
    NONE(0),
    X2(1),
    X3(2),
    X4(3);

    private final int value;
    PrinterMagnification(int newValue){
        this.value = newValue;
    }
    public int getValue(){
        return this.value;
    }
}
