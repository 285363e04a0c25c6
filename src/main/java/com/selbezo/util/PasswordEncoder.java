/*
 * Turns a password into a 64-character lower-case hex SHA-256 digest, through one static method
 * that needs no setup and keeps no state.
 */
package com.selbezo.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordEncoder {
    // one-way digest: SHA-256 of the UTF-8 bytes as lower-case hex,
    // as PostgreSQL's encode(sha256(convert_to(p,'UTF8')),'hex') gives it
    public static String encrypt(String password) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
            .digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
