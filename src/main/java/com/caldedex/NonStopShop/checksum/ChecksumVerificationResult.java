/*
 * Holds the outcome of one integrity check: the checksum stored in the file, the CRC32 computed
 * over it, whether the two match, and whether the object is a placeholder rather than a real
 * check. Lombok @Data supplies the accessors, and toString prints both checksums as eight-digit
 * uppercase hex.
 */
package com.caldedex.NonStopShop.checksum;

import lombok.Data;

@Data
public class ChecksumVerificationResult {
    private long extractedChecksum = 0;
    private long calculatedChecksum = 0;
    private boolean checksumsValid = false;
    private boolean dummyResult = true;

    @Override
    public String toString() {
        return "ChecksumVerificationResult(" +
                "extractedChecksum: " + String.format("%08X", extractedChecksum) +
                ", calculatedChecksum: " + String.format("%08X", calculatedChecksum) +
                ", checksumsValid: " + checksumsValid +
                ", dummyResult: " + dummyResult +
                ')';
    }
    /**
     * Placeholder that passes: both checksums are zero and it is marked valid and dummy.
     */
    public static ChecksumVerificationResult testResult() {
        ChecksumVerificationResult result = new ChecksumVerificationResult();
        result.extractedChecksum = 0x00000000L;
        result.calculatedChecksum = 0x00000000L;
        result.checksumsValid = true;
        result.dummyResult = true;
        return result;
    }

    /**
     * Placeholder that fails, with two differing checksums so that comparison code sees a
     * mismatch.
     */
    public static ChecksumVerificationResult faultyTestResult() {
        ChecksumVerificationResult result = new ChecksumVerificationResult();
        result.extractedChecksum = 123456;
        result.calculatedChecksum = 654321;
        result.checksumsValid = false;
        result.dummyResult = true;
        return result;
    }

    /**
     * Uses the same format as toString, so 255 becomes "000000FF".
     */
    public String getCalculatedChesumString() {
        return String.format("%08X", this.calculatedChecksum);
    }
}
