package com.zenrato.printer;

import android.util.Log;

/**
 * Builds printer command byte arrays for base keys, encryption mode and MSR read modes. It also
 * encrypts and decrypts with the mode most recently set.
 */
public class ZenratoCryptography {
    private static final String TAG = "ZenratoCryptography";
    private static final boolean D = false;

    /**
     * Stays -1 until setEncryptionMode succeeds. The value is static, so all callers share it.
     */
    private static int mEncryptMode = -1;
    private static TripleDes m3DES;
    private static Aes mAES;

    /* create bytes which set credit encryption mode */
    public static byte[] setEncryptionMode(int mode) {
        // An invalid mode returns null and leaves the current mode unchanged, so callers must
        // check for null before sending.
        if(mode < 0 || mode > 7) {
            Log.e(TAG, "Invalid encryption mode");
            return null;
        }

        mEncryptMode = mode;

        return new byte[]  {0x1B, 0x4D, 0x5A, (byte)(mode&0xFF)};
    }

    /* create bytes which save base key in slot designated by index */
    public static byte[] saveBasekey(int index, byte[] key) {
        byte[] buf;

        if(index < 0 || index > 255) {
            Log.e(TAG, "Invalid basekey index");
            return null;
        }

        // The key bytes follow the four-byte header unchanged. Their length is not checked.
        buf = new byte[key.length+4];
        buf[0] = 0x1B;
        buf[1] = 0x4D;
        buf[2] = 0x58;
        buf[3] = (byte)(index&0xFF);

        System.arraycopy(key, 0, buf, 4, key.length);

        return buf;
    }

    /* create bytes which save base keys each slot
     * it is efficient in size when saving many base keys
     */
    public static byte[] saveBasekeyList(int count, byte[] allkeys) {
        byte[] buf;

        // Counts from 1 to 256 are sent as count-1 so they fit in one byte: 256 is sent as 0xFF.
        if(count < 1 || count > 256) {
            Log.e(TAG, "Invalid basekey count");
            return null;
        }

        buf = new byte[allkeys.length+4];
        buf[0] = 0x1B;
        buf[1] = 0x4D;
        buf[2] = 0x59;
        buf[3] = (byte)((count-1)&0xFF);

        System.arraycopy(allkeys, 0, buf, 4, allkeys.length);

        return buf;
    }

    /* create bytes which query basekey index */
    public static byte[] queryBasekeyIndex() {
        return new byte[]  {0x1B, 0x4D, 0x78};
    }

    /* create bytes which set basekey index */
    public static byte[] setBasekeyIndex(int index) {
        if(index < 0 || index > 255) {
            Log.e(TAG, "Invalid basekey index");
            return null;
        }

        return new byte[]  {0x1B, 0x4D, 0x79, (byte)(index&0xFF)};
    }

    /* create bytes which set MSR 1st track read mode */
    public static byte[] MSR_1stTrackMode() {
        return new byte[]  {0x1B, 0x4D, 0x63};
    }

    /* create bytes which set MSR 2nd track read mode */
    public static byte[] MSR_2ndTrackMode() {
        return new byte[]  {0x1B, 0x4D, 0x64};
    }

    /* create bytes which set MSR 3rd track read mode */
    public static byte[] MSR_3rdTrackMode() {
        return new byte[]  {0x1B, 0x4D, 0x67};
    }

    /* create bytes which set MSR JIS read mode */
    public static byte[] MSR_JISMode() {
        return new byte[]  {0x1B, 0x4D, 0x6A};
    }

    /* create bytes which set MSR 1st and 2nd track read mode */
    public static byte[] MSR_doubleTrackMode() {
        return new byte[]  {0x1B, 0x4D, 0x65};
    }

    /* create bytes which set MSR all track read mode */
    public static byte[] MSR_tripleTrackMode() {
        return new byte[]  {0x1B, 0x4D, 0x66};
    }

    /* create bytes which exit MSR reading mode */
    public static byte[] MSR_exit() {
        return new byte[]  {0x04};
    }

    public static int getEncryptionMode() {
        return mEncryptMode;
    }

	/* encryption */
    public static byte[] encrypt(byte[] key, byte[] dataToEncrypt) {
        // Returns null until a valid mode has been set.
        if(mEncryptMode < 0 || mEncryptMode > 7) {
            Log.e(TAG, "encryption mode is not set");
            return null;
        }

        // Modes 0 and 1 use TripleDes and modes 2 to 7 use Aes. A new cipher object is built on
        // every call.
        if(mEncryptMode < 2) {
            m3DES = new TripleDes(mEncryptMode);
            return m3DES.encrypt(key, dataToEncrypt);
        } else {
            mAES = new Aes(mEncryptMode);
            return mAES.encrypt(key, dataToEncrypt);
        }
    }

    /* decryption */
    public static byte[] decrypt(byte[] key, byte[] dataToDecrypt) {
        if(mEncryptMode < 0 || mEncryptMode > 7) {
            Log.e(TAG, "encryption mode is not set");
            return null;
        }

        if(mEncryptMode < 2) {
            m3DES = new TripleDes(mEncryptMode);
            return m3DES.decrypt(key, dataToDecrypt);
        } else {
            mAES = new Aes(mEncryptMode);
            return mAES.decrypt(key, dataToDecrypt);
        }
    }
}
