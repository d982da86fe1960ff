/*
 * Checks that ZvtAPDU.removeFirst drops leading bytes: three of six, then the last three, which
 * empties the buffer.
 */
package com.caldedex.NonStopShop.zvt.types;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class ZvtAPDUTest {

    @Test
    void removeFirstDropsConsumedApdusUpToTheWholeBuffer() {
        ZvtAPDU data = new ZvtAPDU(new byte[] {(byte) 0x80, 0x00, 0x00, 0x06, 0x0F, 0x00});
        data.removeFirst(3);
        // toString writes each remaining byte as two upper-case hex digits followed by a space, so
        // the string ends in a space.
        assertThat(data.toString()).isEqualTo("06 0F 00 ");
        data.removeFirst(3);
        assertThat(data.length()).isZero();
    }
}
