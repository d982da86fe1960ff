package com.caldedex.NonStopShop.data.models;

import com.caldedex.NonStopShop.zvt.types.ZvtReceipt;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * End-of-day receipt of the terminal, saved to the database until it is uploaded to the cloud.
 */
@Data
@NoArgsConstructor
@Document
public class CloudEndOfDayReceipt {
    @Id
    private String id;
    private ZvtReceipt receipt;
    private boolean uploadedToCloud = false;

    public CloudEndOfDayReceipt(ZvtReceipt receipt) {
        this.receipt = receipt;
    }
}
