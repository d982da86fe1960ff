/*
 * Wraps one InternalPurchaseData as a MongoDB document; Spring Data fills the String id when the
 * report is saved without one.
 */
package com.caldedex.NonStopShop.data.models;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Purchase report saved to the database.
 */
@Data
@NoArgsConstructor
@Document
public class CloudPurchaseReport {
    @Id
    private String id;
    private InternalPurchaseData purchaseData;

    public CloudPurchaseReport(InternalPurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
