package com.caldedex.NonStopShop.data.dtos;

import java.util.List;

import jakarta.validation.constraints.NotEmpty;
import lombok.Data;

/**
 * A purchase as the client sends it: the products to issue, an optional order id and the screen
 * language.
 */
@Data
public class PurchaseDataDto {
    @NotEmpty
    private List<PurchaseProduct> products;
    private String orderId;
    private String language;
}
