/*
 * Checks ZvtEnumHelper's lookups: a result code byte to a ZvtErrors constant or null, and a status
 * byte to a TerminalStatusEnum.
 */
package com.caldedex.NonStopShop.zvt.types;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class ZvtEnumHelperTest {
    private final ZvtEnumHelper helper = new ZvtEnumHelper();

    @Test
    void resultCodesUpTo99AreNetworkErrors() {
        assertThat(helper.getErrorByCode((byte) 0x00)).isEqualTo(ZvtErrors.NO_ERROR_00);
        assertThat(helper.getErrorByCode((byte) 0x05)).isEqualTo(ZvtErrors.PAYMENT_NETWORK_ERROR);
        // 0x63 is 99, the top of the network-error range; 0x64 is 100 and has its own constant.
        assertThat(helper.getErrorByCode((byte) 0x63)).isEqualTo(ZvtErrors.PAYMENT_NETWORK_ERROR);
        assertThat(helper.getErrorByCode((byte) 0x64)).isEqualTo(ZvtErrors.CARD_NOT_READABLE_LRC_PARITY_ERROR_64);
        // A code with no matching constant gives null.
        assertThat(helper.getErrorByCode((byte) 0x69)).isNull();
    }

    @Test
    void unknownTerminalStatusIsUnknown() {
        assertThat(helper.getTerminalStatusByValue((byte) 0xDC)).isEqualTo(TerminalStatusEnum.CARD_INSERTED);
        // A status byte with no matching constant gives UNKNOWN rather than null.
        assertThat(helper.getTerminalStatusByValue((byte) 0x01)).isEqualTo(TerminalStatusEnum.UNKNOWN);
    }
}
