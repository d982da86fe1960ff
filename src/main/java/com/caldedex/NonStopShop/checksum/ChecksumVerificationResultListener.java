/*
 * Callback that receives each checksum verification result as it is produced.
 */
package com.caldedex.NonStopShop.checksum;

public interface ChecksumVerificationResultListener {
    void onChecksumVerificationResult(ChecksumVerificationResult result);
}
