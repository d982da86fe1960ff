package com.caldedex.NonStopShop.data.dtos;

import com.caldedex.NonStopShop.zvt.types.TerminalStatusEnum;

import lombok.Data;

/**
 * The terminal status as shown in the system status; value 0 is PT ready.
 */
@Data
public class ZvtTerminalStatusDTO {
    private byte value;
    private String name;
    private String recovery;

    public ZvtTerminalStatusDTO(TerminalStatusEnum status) {
        this.value = status.getValue();
        this.name = status.getName();
        this.recovery = status.getRecovery();
    }
}
