package com.caldedex.NonStopShop.data.dtos;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Request to the core to issue one product within the timeout in milliseconds.
 */
@Data
@AllArgsConstructor
public class StartProductIssueDTO {
    private String productId;
    private long timeout;
}
