package com.zalrerix.androidapp.backend.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static final String HEX_CHARS = "0123456789ABCDEF";

    /**
     * Creates an MD5 checksum of the string sent as parameter
     * @param string the string
     * @return string containing the value of the checksum in hexadecimal, as ASCII characters; null if
     * the parameter is null.
     */
    public static String MD5(String string) {
        if(string == null) return null;

        try {
            // Every Java platform must provide MD5, so the catch below is not expected to run.
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] md5 = digester.digest(string.getBytes());

            char[] hexMd5 = new char[md5.length * 2];
            char hiChar;
            char loChar;
            for (int i = 0; i < md5.length; i++) {
                // Masking with 0xFF first stops sign extension: byte 0xF3 is -13, and without the
                // mask the shift would give a negative index.
                hiChar = HEX_CHARS.charAt((md5[i] & 0xFF) >> 4);
                loChar = HEX_CHARS.charAt(md5[i] & 0x0F);

                // Each byte fills two slots, high nibble first: 0x3C becomes "3C", and 16 digest
                // bytes become 32 characters.
                hexMd5[i*2 + 0] = hiChar;
                hexMd5[i*2 + 1] = loChar;
            }
            return new String(hexMd5);
        } catch (NoSuchAlgorithmException e) {
            //should never happen
            throw new InternalError("MD5 algorithm is not supported");
        }
    }
}
