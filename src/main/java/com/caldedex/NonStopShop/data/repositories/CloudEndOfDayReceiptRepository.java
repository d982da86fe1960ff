package com.caldedex.NonStopShop.data.repositories;

import com.caldedex.NonStopShop.data.models.CloudEndOfDayReceipt;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * Simple access to end-of-day receipts saved to the database.
 */
public interface CloudEndOfDayReceiptRepository extends MongoRepository<CloudEndOfDayReceipt, String> {
    /**
     * Finds all end-of-day receipts that have not yet been uploaded to the cloud.
     * @return A list of all end-of-day receipts that still need to be uploaded. Might be empty.
     */
    List<CloudEndOfDayReceipt> findAllByUploadedToCloudIsFalse();
}
