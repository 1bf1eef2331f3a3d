// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.stub;

import com.pax.dal.IPed;
import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.exceptions.PedDevException;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PIN pad. Keys live in memory, one PED per class loader (DalStub holds the only instance).
 *
 * <p>DUKPT: the TIK is the initial key (IPEK). The current key is derived from it and the KSN as
 * in ANSI X9.24-1 (non-reversible key generation for each set bit of the 21-bit counter, from the
 * top). The key variant is a plain XOR of both halves: PIN 00000000000000FF, data
 * 0000000000FF0000, MAC 000000000000FF00 (no further one-way step). incDUKPTKsn adds one to the
 * counter (no skipping of counters with many set bits).
 *
 * <p>PedDevException codes: 1 no key loaded, 2 bad argument, 3 KSN counter exhausted, 4 cipher failure.
 */
final class Ped implements IPed {
    static final int NO_KEY = 1;
    static final int BAD_ARG = 2;
    static final int KSN_END = 3;
    static final int CIPHER = 4;

    private final Map<Byte, byte[]> masterKeys = new HashMap<>();
    private final Map<Byte, byte[]> tiks = new HashMap<>();
    private final Map<Byte, byte[]> ksns = new HashMap<>();

    @Override
    public synchronized void writeTMK(byte keyIndex, byte[] key) throws PedDevException {
        if (key == null || key.length != 16) {
            throw new PedDevException(BAD_ARG, "TMK must be 16 bytes");
        }
        masterKeys.put(keyIndex, key.clone());
    }

    @Override
    public synchronized void writeTIK(byte groupIndex, byte[] tik, byte[] ksn) throws PedDevException {
        if (tik == null || tik.length != 16 || ksn == null || ksn.length != 10) {
            throw new PedDevException(BAD_ARG, "TIK must be 16 bytes and KSN 10 bytes");
        }
        tiks.put(groupIndex, tik.clone());
        ksns.put(groupIndex, ksn.clone());
    }

    @Override
    public synchronized boolean erase() {
        masterKeys.clear();
        tiks.clear();
        ksns.clear();
        return true;
    }

    @Override
    public synchronized void incDUKPTKsn(byte groupIndex) throws PedDevException {
        byte[] ksn = ksnOf(groupIndex);
        int counter = counter(ksn) + 1;
        if (counter > 0x1FFFFF) {
            throw new PedDevException(KSN_END, "KSN counter exhausted in DUKPT group " + groupIndex);
        }
        ksn[7] = (byte) ((ksn[7] & 0xE0) | (counter >>> 16));
        ksn[8] = (byte) (counter >>> 8);
        ksn[9] = (byte) counter;
    }

    @Override
    public synchronized DUKPTResult calcDUKPTDes(byte groupIndex, byte keyVarType, byte[] iv, byte[] data,
                                                 EDUKPTDesMode mode) throws PedDevException {
        byte[] ksn = ksnOf(groupIndex);
        if (data == null || data.length == 0 || data.length % 8 != 0) {
            throw new PedDevException(BAD_ARG, "data must be whole 8-byte blocks");
        }
        if (iv != null && iv.length != 8) {
            throw new PedDevException(BAD_ARG, "IV must be 8 bytes");
        }
        int variantByte;
        if (keyVarType == 0) {
            variantByte = 7;
        } else if (keyVarType == 1) {
            variantByte = 5;
        } else if (keyVarType == 2) {
            variantByte = 6;
        } else {
            throw new PedDevException(BAD_ARG, "key variant " + keyVarType);
        }
        byte[] key = currentKey(tiks.get(groupIndex), ksn);
        key[variantByte] ^= (byte) 0xFF;
        key[variantByte + 8] ^= (byte) 0xFF;
        try {
            boolean cbc = mode == EDUKPTDesMode.CBC_ENCRYPTION || mode == EDUKPTDesMode.CBC_DECRYPTION;
            boolean encrypt = mode == EDUKPTDesMode.CBC_ENCRYPTION || mode == EDUKPTDesMode.ECB_ENCRYPTION;
            byte[] key24 = new byte[24];
            System.arraycopy(key, 0, key24, 0, 16);
            System.arraycopy(key, 0, key24, 16, 8);
            Cipher cipher = Cipher.getInstance(cbc ? "DESede/CBC/NoPadding" : "DESede/ECB/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(key24, "DESede");
            int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (cbc) {
                cipher.init(op, spec, new IvParameterSpec(iv == null ? new byte[8] : iv));
            } else {
                cipher.init(op, spec);
            }
            return new DUKPTResult(ksn, cipher.doFinal(data));
        } catch (GeneralSecurityException e) {
            throw new PedDevException(CIPHER, e.toString());
        }
    }

    private byte[] ksnOf(byte groupIndex) throws PedDevException {
        byte[] ksn = ksns.get(groupIndex);
        if (ksn == null) {
            throw new PedDevException(NO_KEY, "no DUKPT key in group " + groupIndex);
        }
        return ksn;
    }

    private static int counter(byte[] ksn) {
        return ((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF);
    }

    /** ANSI X9.24-1 current key from the initial key and the KSN. */
    static byte[] currentKey(byte[] ipek, byte[] ksn) throws PedDevException {
        byte[] reg = Arrays.copyOfRange(ksn, 2, 10);
        int counter = counter(ksn);
        reg[5] &= (byte) 0xE0;
        reg[6] = 0;
        reg[7] = 0;
        byte[] key = ipek.clone();
        for (int bit = 0x100000; bit != 0; bit >>>= 1) {
            if ((counter & bit) != 0) {
                reg[5] |= (byte) (bit >>> 16);
                reg[6] |= (byte) (bit >>> 8);
                reg[7] |= (byte) bit;
                byte[] masked = key.clone();
                for (int i : new int[] {0, 1, 2, 3, 8, 9, 10, 11}) {
                    masked[i] ^= (byte) 0xC0;
                }
                byte[] next = new byte[16];
                System.arraycopy(halfKey(masked, reg), 0, next, 0, 8);
                System.arraycopy(halfKey(key, reg), 0, next, 8, 8);
                key = next;
            }
        }
        return key;
    }

    /** DES with the key's left half of (reg XOR right half), XOR right half. */
    private static byte[] halfKey(byte[] key, byte[] reg) throws PedDevException {
        byte[] msg = new byte[8];
        for (int i = 0; i < 8; i++) {
            msg[i] = (byte) (reg[i] ^ key[8 + i]);
        }
        try {
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
            byte[] out = des.doFinal(msg);
            for (int i = 0; i < 8; i++) {
                out[i] ^= key[8 + i];
            }
            return out;
        } catch (GeneralSecurityException e) {
            throw new PedDevException(CIPHER, e.toString());
        }
    }
}
