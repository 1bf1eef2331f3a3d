// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal;

import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.exceptions.PedDevException;

/** PIN pad (PED): holds keys and encrypts with them. Keys never leave it. */
public interface IPed {
    /** Stores a terminal master key (16 bytes) under an index. */
    void writeTMK(byte keyIndex, byte[] key) throws PedDevException;

    /** Loads a DUKPT group: the initial key TIK/IPEK (16 bytes) and its KSN (10 bytes). */
    void writeTIK(byte groupIndex, byte[] tik, byte[] ksn) throws PedDevException;

    /** Deletes every key; true when done. */
    boolean erase() throws PedDevException;

    /** Steps the KSN counter of a DUKPT group by one. */
    void incDUKPTKsn(byte groupIndex) throws PedDevException;

    /**
     * Triple-DES with the group's current DUKPT key (from its TIK and KSN) and a key variant:
     * keyVarType 0 = PIN, 1 = data, 2 = MAC. iv null means zeros; data must be whole 8-byte blocks.
     * The KSN is not stepped here (call incDUKPTKsn).
     */
    DUKPTResult calcDUKPTDes(byte groupIndex, byte keyVarType, byte[] iv, byte[] data, EDUKPTDesMode mode)
            throws PedDevException;
}
