/*
 * Encrypts and decrypts strings with DES in CBC mode and PKCS5 padding, using a fixed key and IV,
 * and moves the ciphertext as Base64 without line breaks. Padding rounds up to whole 8-byte
 * blocks, so 5 bytes of text become 8 bytes and 12 Base64 characters, and 8 bytes become 16 and
 * 24.
 */
package com.melsania.kuaishipin.base;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加密接口的报文：DES/CBC/PKCS5Padding，密文为 Base64（NO_WRAP），明文 UTF-8。
 * 密钥与向量和服务端约定，只在这里保存。
 */
public class DesCbcUtil {

    private static final byte[] KEY = "k5sP#v20".getBytes(StandardCharsets.UTF_8);
    /**
     * The IV must be exactly 8 bytes, the DES block size, or cipher init throws.
     */
    private static final byte[] IV = "mL3a9Q1z".getBytes(StandardCharsets.UTF_8);

    public static String encode(String plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Crypto errors are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String cipherText) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // Wrong padding or a different key ends up here; malformed Base64 is already rejected
            // by Base64.decode with its own IllegalArgumentException.
            throw new IllegalArgumentException("not DES-CBC text: " + cipherText, e);
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // A new Cipher is built for each call, so calls from several threads share no cipher
        // state.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)), new IvParameterSpec(IV));
        return cipher;
    }
}
