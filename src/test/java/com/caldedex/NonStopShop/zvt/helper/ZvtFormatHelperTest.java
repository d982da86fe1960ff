/*
 * Checks the ZVT helpers for packed BCD numbers and for LLVAR lengths, using small values worked
 * out in the assertions.
 */
package com.caldedex.NonStopShop.zvt.helper;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class ZvtFormatHelperTest {

    @Test
    void bcdBothWays() {
        // An odd digit count gets a leading zero nibble, so 12345 becomes 01 23 45.
        assertThat(ZvtFormatHelper.intToBCD(12345)).containsExactly(0x01, 0x23, 0x45);
        assertThat(ZvtFormatHelper.intToBCD(1234)).containsExactly(0x12, 0x34);
        // This reads two bytes from offset 1, which gives 12 34 = 1234.
        assertThat(ZvtFormatHelper.BCDToInt(new byte[] {0x00, 0x12, 0x34}, 1, 2)).isEqualTo(1234);
        // The nibble A is not a decimal digit, so the result is -1.
        assertThat(ZvtFormatHelper.BCDToInt(new byte[] {0x1A}, 0, 1)).isEqualTo(-1);
    }

    @Test
    void llvarLengthsFromTheLowNibbles() {
        // Only the low nibbles count: F1 F2 gives 12, and F1 F2 F3 from offset 1 gives 123.
        assertThat(ZvtFormatHelper.LLVARlen2(new byte[] {(byte) 0xF1, (byte) 0xF2}, 0)).isEqualTo(12);
        assertThat(ZvtFormatHelper.LLVARlen3(new byte[] {0, (byte) 0xF1, (byte) 0xF2, (byte) 0xF3}, 1)).isEqualTo(123);
    }
}
