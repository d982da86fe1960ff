/*
 * Carries a purchase update command, optionally with the German and English texts of a ZVT
 * intermediate status. fromCommand leaves both texts null, while fromZvtAndCommand copies them
 * from the status's de() and en().
 */
package com.caldedex.NonStopShop.data.dtos;

import com.caldedex.NonStopShop.zvt.types.ZvtIntermediateStatus;

import lombok.Data;

@Data
public class PurchaseSocketDTO {

    private PurchaseUpdateCommand command;
    private String zvtMessageDE;
    private String zvtMessageEN;

    public static PurchaseSocketDTO fromCommand(PurchaseUpdateCommand command) {
        PurchaseSocketDTO dto = new PurchaseSocketDTO();
        dto.setCommand(command);
        return dto;
    }

    public static PurchaseSocketDTO fromZvtAndCommand(PurchaseUpdateCommand command, ZvtIntermediateStatus zvtStatus) {
        PurchaseSocketDTO dto = new PurchaseSocketDTO();
        dto.setCommand(command);
        dto.setZvtMessageDE(zvtStatus.de());
        dto.setZvtMessageEN(zvtStatus.en());
        return dto;
    }
}
