package com.caldedex.NonStopShop.data.repositories;

import com.caldedex.NonStopShop.data.models.CloudPurchaseReport;

import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * Simple access to purchase reports saved to the database.
 */
public interface CloudPurchaseReportRepository extends MongoRepository<CloudPurchaseReport, String> {}
