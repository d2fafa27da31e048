package com.dallalor.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Transport encryption of the request and response bodies: AES-128/CBC/PKCS5Padding with the
 * project's own key and IV, as Base64 text. The backend stand-in uses this same class.
 */
public class AESOperator {

    private static final byte[] KEY = "zenratia.core.k1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "zenratia.core.v1".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    /**
     * The Base64 cipher text of plain (UTF-8); "" for null.
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }

    /**
     * The plain text of a Base64 cipher text (line breaks allowed); null when the text is not
     * cipher text of this key.
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return null;
        }
        try {
            byte[] in = Base64.getDecoder().decode(encrypted.replaceAll("\\s", ""));
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
