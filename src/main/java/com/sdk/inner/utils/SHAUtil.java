/*
 * Hashes a string with SHA-256 and returns 64 lowercase hex characters, or null if the algorithm
 * is unavailable.
 */
package com.sdk.inner.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAUtil {
    public static String getSHA(String input) {
        try {

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the same non-ASCII text can hash
            // differently under another default.
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 reads the digest as a positive number, so toString(16) never adds a minus
            // sign.
            BigInteger no = new BigInteger(1, messageDigest);
            String hashtext = no.toString(16);
            // toString(16) drops leading zero digits. This loop left-pads with '0' until the text
            // is 64 characters long.
            while (hashtext.length() < 64) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        }
        catch (NoSuchAlgorithmException e) {

            System.out.println("Exception thrown"
                    + " for incorrect algorithm: " + e);
            return null;
        }
    }
}
