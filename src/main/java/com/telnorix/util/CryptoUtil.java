package com.telnorix.util;

import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /** Returns a stream that encrypts what is written with the key's algorithm. */
    public static OutputStream encrypt(OutputStream out, Key key)
            throws Exception {
        // The bare algorithm name leaves the mode and padding to the provider's defaults.
        Cipher cipher = Cipher.getInstance(key.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Only closing this stream writes the final padded block. Unclosed output is short.
        return new CipherOutputStream(out, cipher);
    }

    /** Makes a Blowfish key of the bytes (4 to 56 of them). */
    public static SecretKey makeSecretKey(byte[] keyBytes) throws Exception {
        // An empty array throws IllegalArgumentException here. Other wrong lengths fail only at
        // cipher init.
        return new SecretKeySpec(keyBytes, "Blowfish");
    }
}
