/*
 * Streams the file through an MD5 digest in 8 KB chunks and turns the 16-byte result into hex,
 * reading the file once and closing it even when a read fails.
 */
package com.dallalor.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Util {

    /**
     * MD5 of the file's bytes as 32 lower-case hex digits.
     */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider becomes an IOException, so callers handle one checked
            // exception.
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // b & 0xff turns a negative byte such as -1 into 255, so "%02x" prints "ff" and not a
            // sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
