package com.zenrato.printer;

import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DES-EDE) for ZenratoCryptography's encryption modes 0 and 1 (modes 2 to 7 are Aes):
 * 0 Triple DES ECB, 1 Triple DES CBC. The key is 24 bytes (K1 K2 K3) or 16 bytes (K1 K2, with K3
 * taken as K1). Data is padded with PKCS#5, so data of any length goes in and decrypt gives back
 * exactly what was encrypted. CBC starts from an all-zero 8-byte IV, since no caller supplies one.
 */
public class TripleDes {
    private static final String TAG = "TripleDes";

    private final int mode;

    public TripleDes(int mode) {
        this.mode = mode;
    }

    public byte[] encrypt(byte[] key, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, key, data);
    }

    public byte[] decrypt(byte[] key, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * Like the rest of ZenratoCryptography, returns null (and logs) on a mode other than 0 or 1, a
     * key that is not 16 or 24 bytes, or a cipher failure such as bad padding on decrypt.
     */
    private byte[] crypt(int direction, byte[] key, byte[] data) {
        if (mode != 0 && mode != 1) {
            Log.e(TAG, "Invalid Triple DES mode " + mode);
            return null;
        }
        if (key == null || (key.length != 16 && key.length != 24)) {
            Log.e(TAG, "Triple DES needs a 16- or 24-byte key");
            return null;
        }
        byte[] key24 = new byte[24];
        System.arraycopy(key, 0, key24, 0, key.length);
        if (key.length == 16) {
            System.arraycopy(key, 0, key24, 16, 8);
        }
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key24, "DESede");
            Cipher cipher;
            if (mode == 1) {
                cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                cipher.init(direction, secretKey, new IvParameterSpec(new byte[8]));
            } else {
                cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                cipher.init(direction, secretKey);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "Triple DES failed", e);
            return null;
        }
    }
}
