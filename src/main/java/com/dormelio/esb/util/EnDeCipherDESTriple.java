package com.dormelio.esb.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 *  Title               : EnDeCipherDESTriple
 *  Description			: triple-DES (DESede) in ECB mode without padding
 */
public class EnDeCipherDESTriple {
    private SecretKeySpec key;

    /**
     * @param key byte[] of 16 bytes (K1 K2, used as K1 K2 K1) or 24 bytes
     */
    public EnDeCipherDESTriple(byte[] key) {
        byte[] key24 = key;
        // A 16-byte key gets its first 8 bytes again at the end, making 24 bytes as K1 K2 K1. Any
        // other length goes to SecretKeySpec unchanged.
        if (key.length == 16) {
            key24 = new byte[24];
            System.arraycopy(key, 0, key24, 0, 16);
            System.arraycopy(key, 0, key24, 16, 8);
        }
        this.key = new SecretKeySpec(key24, "DESede");
    }

    public byte[] encryptECB(byte[] data) throws Exception {
        return doCipher(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decryptECB(byte[] data) throws Exception {
        return doCipher(Cipher.DECRYPT_MODE, data);
    }

    private byte[] doCipher(int mode, byte[] data) throws Exception {
        // With NoPadding the data must be a whole number of 8-byte blocks, or doFinal throws. In
        // ECB equal blocks give equal ciphertext.
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
