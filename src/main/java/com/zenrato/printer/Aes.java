package com.zenrato.printer;

import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for ZenratoCryptography's encryption modes 2 to 7 (modes 0 and 1 are TripleDes):
 * 2 AES-128 ECB, 3 AES-128 CBC, 4 AES-192 ECB, 5 AES-192 CBC, 6 AES-256 ECB, 7 AES-256 CBC.
 * The key must be as long as the mode says (16, 24 or 32 bytes). Data is padded with PKCS#5
 * (PKCS#7 for AES's 16-byte blocks), so data of any length goes in and decrypt gives back exactly
 * what was encrypted. CBC starts from an all-zero 16-byte IV, since no caller supplies one.
 */
public class Aes {
    private static final String TAG = "Aes";

    private final int mode;

    public Aes(int mode) {
        this.mode = mode;
    }

    public byte[] encrypt(byte[] key, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, key, data);
    }

    public byte[] decrypt(byte[] key, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * Like the rest of ZenratoCryptography, returns null (and logs) on a mode outside 2 to 7, a key
     * of the wrong length, or a cipher failure such as bad padding on decrypt.
     */
    private byte[] crypt(int direction, byte[] key, byte[] data) {
        if (mode < 2 || mode > 7) {
            Log.e(TAG, "Invalid AES mode " + mode);
            return null;
        }
        // 2 and 3 take 16 bytes, 4 and 5 take 24, 6 and 7 take 32; odd modes are CBC.
        int keyLength = 16 + ((mode - 2) / 2) * 8;
        boolean cbc = (mode % 2) == 1;
        if (key == null || key.length != keyLength) {
            Log.e(TAG, "AES mode " + mode + " needs a " + keyLength + "-byte key");
            return null;
        }
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher;
            if (cbc) {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(direction, secretKey, new IvParameterSpec(new byte[16]));
            } else {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(direction, secretKey);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "AES failed", e);
            return null;
        }
    }
}
