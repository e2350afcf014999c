package com.naver.android.guanjie.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the stored cache-folder data: AES with a fixed key, Base64 text. The same input
 * always gives the same output, so encrypted package names can be matched as keys.
 */
public class StringCrypto {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "guanjie.cache.k1".getBytes(UTF8);
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /** Returns null when the cipher fails. */
    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] out = cipher.doFinal(plain.getBytes(UTF8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns null for text that encrypt did not make. */
    public static String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] out = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
