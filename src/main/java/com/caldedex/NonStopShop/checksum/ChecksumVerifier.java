/*
 * Reads the jar file, takes the four bytes at offset 30 as the stored checksum, XORs each with the
 * key and assembles them most significant first. It then zeroes those bytes, computes a CRC32 over
 * the whole modified buffer and marks the result valid when the two values match. A read failure
 * yields an invalid result with both checksums left at zero.
 */
package com.caldedex.NonStopShop.checksum;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ChecksumVerifier {
    private static final byte XOR_KEY = 0x0D;
    private static int checksumPosition = 30;
    private static int checksumLength = 4;

    public ChecksumVerificationResult verify() {
        ChecksumVerificationResult result = new ChecksumVerificationResult();
        try {
            byte[] data = Files.readAllBytes(Paths.get("/usr/share/nss-pos/NSS-POS.jar"));
            long extractedChecksum = 0;
            for (int checksumByteCount = 0; checksumByteCount < checksumLength; checksumByteCount++) {
                byte checksumByte = data[checksumPosition + checksumByteCount];
                checksumByte = (byte) (checksumByte ^ XOR_KEY);
                // Masking with 0xFF stops negative bytes from sign-extending. For example, stored
                // bytes 1D 0C 0D 0D XOR to 10 01 00 00, giving 0x10010000.
                extractedChecksum = (extractedChecksum << 8) | (checksumByte & 0xFF);
                // The CRC is taken with these bytes zeroed, so the stored checksum does not feed
                // into its own value.
                data[checksumPosition + checksumByteCount] = 0x00;
            }
            result.setExtractedChecksum(extractedChecksum);

            CRC32 crc32 = new CRC32();
            crc32.update(data, 0, data.length);
            result.setCalculatedChecksum(crc32.getValue());

            result.setChecksumsValid(result.getExtractedChecksum() == result.getCalculatedChecksum());
            return result;
        } catch (IOException e) {
            log.error("Error reading file for Checksum verification {}",e.getMessage());
            result.setChecksumsValid(false);
            return result;
        }
    }
}
