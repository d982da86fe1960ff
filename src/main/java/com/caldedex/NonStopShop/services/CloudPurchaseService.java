/*
 * Stores a finished purchase. The products, the payment terminal data, the customer receipt text
 * and the order id are packed into an InternalPurchaseData, which is wrapped in a
 * CloudPurchaseReport and saved through the repository in a single call.
 */
package com.caldedex.NonStopShop.services;

import com.caldedex.NonStopShop.data.dtos.PurchaseProduct;
import com.caldedex.NonStopShop.data.models.CloudPurchaseReport;
import com.caldedex.NonStopShop.data.models.InternalPurchaseData;
import com.caldedex.NonStopShop.data.models.InternalPurchaseProduct;
import com.caldedex.NonStopShop.data.repositories.CloudPurchaseReportRepository;
import com.caldedex.NonStopShop.zvt.types.PaymentInformation;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CloudPurchaseService {

    private final CloudPurchaseReportRepository purchaseReportRepository;

    public CloudPurchaseService(CloudPurchaseReportRepository purchaseReportRepository) {
        this.purchaseReportRepository = purchaseReportRepository;
    }

    public void savePurchaseReport(List<PurchaseProduct> products, PaymentInformation paymentInformation, String customerReceipt, String orderId) {

        var internalPurchaseData = new InternalPurchaseData();
        internalPurchaseData.setCustomerReceipt(customerReceipt);
        internalPurchaseData.setTerminalPaymentInformation(paymentInformation);
        internalPurchaseData.setOrderId(orderId);
        // Each PurchaseProduct is converted one by one in list order; an empty list gives a report
        // with no products.
        internalPurchaseData.setProducts(
                products.stream()
                        .map(InternalPurchaseProduct::fromPurchaseProduct)
                        .toList());

        var purchaseReport = new CloudPurchaseReport(internalPurchaseData);

        purchaseReportRepository.save(purchaseReport);
    }
}
