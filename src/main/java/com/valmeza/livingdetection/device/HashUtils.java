/*
 * digest hands the algorithm name, such as HashAlgorithm.MD5.getAlgorithm(), to MessageDigest and
 * hashes data in one call. Each call gets a new digest, so calls share no state, and an unknown
 * name throws NoSuchAlgorithmException.
 */
package com.valmeza.livingdetection.device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public enum HashAlgorithm {
        MD5("MD5");

        private final String algorithm;

        HashAlgorithm(String algorithm) {
            this.algorithm = algorithm;
        }

        public String getAlgorithm() {
            return algorithm;
        }
    }

    public static byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
