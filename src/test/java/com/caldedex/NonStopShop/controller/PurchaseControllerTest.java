/*
 * Drives the purchase endpoint while the integrity check fails, and checks the product check
 * without a scale installed.
 */
package com.caldedex.NonStopShop.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.caldedex.NonStopShop.ContextTest;
import com.caldedex.NonStopShop.data.dtos.PurchaseDataDto;
import com.caldedex.NonStopShop.error.UnsupportedProductException;
import com.caldedex.NonStopShop.services.PosState;
import com.caldedex.NonStopShop.ui.Translator;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class PurchaseControllerTest extends ContextTest {
    @Autowired
    Translator translator;

    @Test
    void purchaseIsRefusedWhileTheIntegrityCheckFails() {
        // Sent with language en, and refused with 500 and the checksum message in the body.
        ResponseEntity<String> response = post("{\"products\":[{\"id\":\"p1\",\"priceType\":\"FIXED_PRICE\",\"price\":1.5,\"tax\":19}],\"language\":\"en\"}");
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(response.getBody()).isEqualTo("Checksum verification failed");
        assertThat(posService.getPosState()).isEqualTo(PosState.IDLE);
        // The refused purchase leaves the language at de, so it is not taken over before the check
        // passes.
        assertThat(translator.getLatestLanguage()).isEqualTo("de");

        // An empty product list breaks @NotEmpty on products and is refused with 400 before any
        // check runs.
        assertThat(post("{\"products\":[]}").getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    private ResponseEntity<String> post(String purchase) {
        return postJson("/api/v1/purchase/", purchase);
    }

    @Test
    void weighedProductIsRefusedWithoutAScale() {
        PurchaseDataDto purchase = new PurchaseDataDto();
        purchase.setProducts(List.of(fixed("p1", "1.50", "19"), weighed("w1")));
        // The default context has no scale installed, so the weighed product in the list makes the
        // check throw.
        assertThatThrownBy(() -> productService.checkForUnsupportedProducts(purchase)).isInstanceOf(UnsupportedProductException.class);
    }
}
