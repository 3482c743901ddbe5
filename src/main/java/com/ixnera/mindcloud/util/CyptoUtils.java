/*
 * Encrypts and decrypts text with a key string, so decode needs the same key text that encode was
 * given. encode derives the AES key, draws a fresh IV for each call and returns the IV and the
 * cipher text together as one Base64 string; decode splits that layout apart again. Failures are
 * handled differently: encode rethrows every exception unchecked, while decode swallows all of
 * them and returns an empty string.
 */
package com.ixnera.mindcloud.util;

import android.util.Base64;

import com.ixnera.mindcloud.ble.BleCmdProtocol;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密工具包
 * encode/decode: AES-128 (CBC, PKCS5 padding) whose key is the MD5 of the given key text; the
 * random IV is put before the cipher text and the whole is Base64 (no line breaks).
 */
public class CyptoUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * 用key加密text，返回Base64串
     */
    public static String encode(String key, String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // Because each call gets a new IV, encoding the same text twice gives different
            // output; decode reads the IV back from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            // The layout is 16 IV bytes followed by the cipher text. For example, a 5-byte text
            // pads to one 16-byte block, giving 32 bytes, which Base64 turns into 44 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null text, is rethrown as an unchecked exception, so
            // callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 用key解密encode的结果；空串或解不开（不是这个key加密的）时返回空串
     */
    public static String decode(String key, String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // Input no longer than the IV leaves no cipher block to decrypt, so it is rejected
            // before the cipher is set up.
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
            // Bad Base64 or a failed padding check throws here and ends in the empty-string return
            // below.
            byte[] decrypted = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MD5摘要，小写十六进制
     */
    public static String getMD5(String text) {
        return BleCmdProtocol.getMD5(text);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // MD5 always yields 16 bytes, so the key is AES-128 whatever the length of the key text.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
    }
}
