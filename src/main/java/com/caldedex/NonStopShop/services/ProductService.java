/*
 * Rejects a purchase that contains a price-per-weight product when no scale is installed, by
 * throwing UnsupportedProductException; when a scale is installed, every purchase passes.
 */
package com.caldedex.NonStopShop.services;

import com.caldedex.NonStopShop.data.dtos.PriceType;
import com.caldedex.NonStopShop.data.dtos.PurchaseDataDto;
import com.caldedex.NonStopShop.data.dtos.PurchaseProduct;
import com.caldedex.NonStopShop.error.UnsupportedProductException;
import com.caldedex.NonStopShop.scale.ProductScaleConfig;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProductService {
    private static final Logger log = LoggerFactory.getLogger(ProductService.class);
    private final ProductScaleConfig productScaleConfig;

    public ProductService(ProductScaleConfig productScaleConfig) {
        this.productScaleConfig = productScaleConfig;
    }

    /**
     * Returns normally for an empty product list or one holding only fixed-price items; a single
     * per-weight product is enough to throw, and the search stops at the first one found.
     */
    public void checkForUnsupportedProducts(PurchaseDataDto purchaseData) throws UnsupportedProductException {
        if(productScaleConfig.isInstalled()){
            return;
        }
        Optional<PurchaseProduct> scaleProduct =  purchaseData.getProducts()
                .stream()
                .filter(p ->  p.getPriceType() == PriceType.PRICE_PER_WEIGHT)
                .findFirst();
        if(scaleProduct.isPresent()){
            log.error("Cannot sell Product with price per weight because no scale is installed");
            throw new UnsupportedProductException("Cannot sell Product with price per weight because no scale is installed");
        }
    }

}
