/*
 * Lists character types; setSize writes each value into the low two bits of the mode byte.
 */
package com.caldedex.NonStopShop.printer.types;

public enum CharacterType {
    DOT_08_16(0),
    DOT_12_24(1),
    DOT_16_32(2),
    DOT_20_40(3);
    private final int value;
    CharacterType(int newValue){
        this.value=newValue;
    }
    public int getValue(){
        return this.value;
    }

}
