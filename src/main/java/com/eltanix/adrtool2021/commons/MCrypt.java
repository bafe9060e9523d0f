/*
 * Decrypts hex-encoded AES-CBC ciphertext. The key is built from a passphrase's bytes, and the IV
 * is fixed when the object is constructed. The constructor prepares the key and the cipher once.
 * decrypt initialises the cipher again on every call, so one instance can decrypt repeatedly.
 * hexToBytes turns the input text into bytes before decryption.
 */
package com.eltanix.adrtool2021.commons;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {
    private String iv = "dkwuscn878sacANV";
    private IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
    private SecretKeySpec keyspec;
    private Cipher cipher;

    public MCrypt(String pass) {
        // The key length is the passphrase's byte count in the platform charset, so AES accepts
        // only 16, 24 or 32 bytes; other lengths fail at init inside decrypt.
        keyspec = new SecretKeySpec(pass.getBytes(), "AES");

        try {
            // If the transformation is unavailable, the error is printed and cipher stays null, so
            // decrypt later fails with a wrapped exception.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0) {
            throw new Exception("Empty string");
        }

        byte[] decrypted;

        try {
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            // With NoPadding the ciphertext must be a whole number of 16-byte blocks, i.e. 32 hex
            // characters per block, or doFinal throws.
            decrypted = cipher.doFinal(hexToBytes(code));
            if (decrypted.length > 0) {
                int trim = 0;
                for (int i = decrypted.length - 1; i >= 0; i--) if (decrypted[i] == 0) trim++;

                if( trim > 0 )
                {
                    byte[] newArray = new byte[decrypted.length - trim];
                    System.arraycopy(decrypted, 0, newArray, 0, decrypted.length - trim);
                    decrypted = newArray;
                }
            }
        } catch (Exception e) {
            // Every failure is rethrown as a plain Exception carrying only the prefixed message.
            throw new Exception("[decrypt] " + e.getMessage());
        }
        return decrypted;
    }

    /**
     * Reads pairs of hex digits, e.g. "0aff" gives {10, -1}; a trailing odd character is ignored,
     * fewer than two characters give null, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                bytes[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            }
            return bytes;
        }
    }
}
