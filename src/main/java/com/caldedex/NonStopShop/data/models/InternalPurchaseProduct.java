/*
 * Turns an incoming PurchaseProduct into a mutable copy whose fields can change while a purchase
 * runs, through the setters that Lombok's @Data generates. Identity rests on the id alone: the
 * hand-written equals and hashCode take the place of the ones @Data would generate. So two copies
 * of a product count as one in sets and maps, even if their weights or delivered and denied flags
 * differ.
 */
package com.caldedex.NonStopShop.data.models;

import com.caldedex.NonStopShop.data.dtos.PriceType;
import com.caldedex.NonStopShop.data.dtos.PurchaseProduct;

import java.math.BigDecimal;
import java.util.Objects;

import lombok.Data;

/**
 * Models a purchase product with extra fields for internal purposes.
 */
@Data
public class InternalPurchaseProduct {
    private String id;
    private String nameDE;
    private String nameEN;
    private PriceType priceType;
    private BigDecimal price;
    private BigDecimal pricePerKg;
    private int packageWeight;
    private int estimatedWeight;
    private int actualWeight;
    private int maximumWeight;
    private String internalNumber;
    private BigDecimal tax;
    private int minimumAge;
    private boolean delivered;
    private boolean denied;

    /**
     * Copies each field one by one; a null argument throws NullPointerException at the first
     * getter. String and BigDecimal values are shared rather than copied, which is harmless
     * because both types are immutable.
     */
    public static InternalPurchaseProduct fromPurchaseProduct(PurchaseProduct purchaseProduct) {
        InternalPurchaseProduct internalPurchaseProduct = new InternalPurchaseProduct();
        internalPurchaseProduct.id = purchaseProduct.getId();
        internalPurchaseProduct.nameDE = purchaseProduct.getNameDE();
        internalPurchaseProduct.nameEN = purchaseProduct.getNameEN();
        internalPurchaseProduct.priceType = purchaseProduct.getPriceType();
        internalPurchaseProduct.price = purchaseProduct.getPrice();
        internalPurchaseProduct.pricePerKg = purchaseProduct.getPricePerKg();
        internalPurchaseProduct.packageWeight = purchaseProduct.getPackageWeight();
        internalPurchaseProduct.estimatedWeight = purchaseProduct.getEstimatedWeight();
        internalPurchaseProduct.actualWeight = purchaseProduct.getActualWeight();
        internalPurchaseProduct.maximumWeight = purchaseProduct.getMaximumWeight();
        internalPurchaseProduct.internalNumber = purchaseProduct.getInternalNumber();
        internalPurchaseProduct.tax = purchaseProduct.getTax();
        internalPurchaseProduct.minimumAge = purchaseProduct.getMinimumAge();
        internalPurchaseProduct.delivered = purchaseProduct.isDelivered();
        internalPurchaseProduct.denied = purchaseProduct.isDenied();

        return internalPurchaseProduct;
    }

    /**
     * Two purchase products shall be equal when they have the same ID, which must be unique.
     * @param o The object to compare to.
     * @return True, if this object is equal to o.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        InternalPurchaseProduct that = (InternalPurchaseProduct) o;
        // Only the id is compared, so two products with a null id are equal.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals; changing the id while the object
        // sits in a HashSet or HashMap makes it unreachable there.
        return Objects.hash(id);
    }
}
