package com.caldedex.NonStopShop.data.dtos;

import com.caldedex.NonStopShop.services.PosState;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * <p>A data transfer object containing the current system status.</p>
 */
@Data
@AllArgsConstructor
public class SystemStatusDTO {
    /**
     * The all-args constructor takes fields in declaration order; reordering them silently swaps
     * same-typed arguments.
     */
    ZvtTerminalStatusDTO zvtTerminalStatus;
    long scaleLastContact;
    int scaleValue;
    PosState posState;
    String checksum;
    boolean checksumValid;
    boolean printerReady;
    boolean paperLow;
}
