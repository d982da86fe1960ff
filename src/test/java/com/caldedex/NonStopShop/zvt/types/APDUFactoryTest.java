/*
 * Checks the byte layout that APDUFactory builds for registration, authorization and partial
 * completion, against hex strings worked out by hand.
 */
package com.caldedex.NonStopShop.zvt.types;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class APDUFactoryTest {

    @Test
    void registrationCarriesItsLengthPasswordAndPrinterWidth() {
        ZvtAPDU registration = APDUFactory.createRegistrationAPDU(10203, 34);
        // The password 10203 is sent as the BCD bytes 01 02 03, and 27 is the length byte.
        assertThat(registration.toString()).startsWith("06 00 27 01 02 03 BE 09 78 03 01 06 1D 12 01 34 26 ");
        // A result of zero means the length byte matches the data that follows it.
        assertThat(registration.checkIfDataComplete()).isZero();
    }

    @Test
    void amountsAreSixBcdBytes() {
        // After tag 04 the amount takes six BCD bytes, so 1234 becomes 00 00 00 00 12 34 and 150
        // becomes 00 00 00 00 01 50.
        assertThat(APDUFactory.createAuthorizationAPDU(1234).toString()).isEqualTo("06 01 07 04 00 00 00 00 12 34 ");
        assertThat(APDUFactory.createFinishPartialPayment(150).toString()).isEqualTo("84 9D 07 04 00 00 00 00 01 50 ");
    }
}
