// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.entity;

/** Cipher mode of IPed.calcDUKPTDes (triple DES with the current DUKPT key). */
public enum EDUKPTDesMode {
    ECB_ENCRYPTION,
    ECB_DECRYPTION,
    CBC_ENCRYPTION,
    CBC_DECRYPTION
}
