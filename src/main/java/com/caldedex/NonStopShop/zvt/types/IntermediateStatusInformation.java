package com.caldedex.NonStopShop.zvt.types;

import lombok.Data;

/**
 * Intermediate status from the terminal; timeout is -1 when the terminal sent none.
 */
@Data
public class IntermediateStatusInformation {
    private ZvtIntermediateStatus status;
    private int timeout;
}
