package com.albeto.android.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the protocol (ET_AES) and of local storage. JDK classes only: the stand-in backend
 * uses this class as well.
 *
 * Format: AES/CBC/PKCS5Padding, key = first 16 bytes of SHA-256(seed), IV = 16 zero bytes (fixed).
 * The output is the bare ciphertext (1..16 bytes longer than the input).
 * encrypt/decrypt without a seed use the fixed app seed LOCAL_SEED the same way.
 * Decryption throws on null or malformed input and never returns null (an empty input gives an
 * empty output).
 */
public class DataEncryption {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] IV = new byte[16];
    private static final byte[] LOCAL_SEED = "com.albeto.android.hanatalk".getBytes(StandardCharsets.UTF_8);

    public static byte[] encryptWithSeed(byte[] data, byte[] seed) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, seed).doFinal(data);
    }

    public static byte[] decryptWithSeed(byte[] data, byte[] seed) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, seed).doFinal(data);
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        return encryptWithSeed(data, LOCAL_SEED);
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        return decryptWithSeed(data, LOCAL_SEED);
    }

    private static Cipher cipher(int mode, byte[] seed) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
