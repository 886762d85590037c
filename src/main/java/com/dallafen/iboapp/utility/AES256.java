/*
 * Encrypts and decrypts strings with a passphrase. keyOf turns the passphrase into a 32-byte AES
 * key, encrypt emits Base64 of the IV followed by the cipher text, and decrypt splits that same
 * layout apart again. The key is derived afresh on every call and nothing is cached, so both sides
 * need only the same passphrase.
 */
package com.dallafen.iboapp.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding. The key is the SHA-256 digest of the given key string; a
 * random 16-byte IV is put in front of the cipher text and the whole is Base64 encoded.
 */
public class AES256 {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String text, String secretKey) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on each call makes two encryptions of the same text differ. decrypt reads the
        // IV back from the first 16 bytes, so it is not kept anywhere else.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(secretKey), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] output = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, output, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    public static String decrypt(String text, String secretKey) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] input = Base64.decode(text, Base64.NO_WRAP);
        // Input holding only the IV, or less, has no cipher text, so it is rejected before the
        // cipher is set up.
        if (input.length <= IV_LENGTH) {
            throw new IllegalBlockSizeException("input too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(secretKey), new IvParameterSpec(input, 0, IV_LENGTH));
        // A wrong passphrase or altered bytes usually surface here as BadPaddingException, raised
        // when the padding is checked.
        byte[] decrypted = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keyOf(String secretKey) throws NoSuchAlgorithmException {
        // SHA-256 always yields 32 bytes, which makes the key AES-256 whatever the passphrase
        // length.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }
}
