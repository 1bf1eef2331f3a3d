// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.entity;

/** Result of IPed.calcDUKPTDes: the KSN used (10 bytes) and the output data. */
public class DUKPTResult {
    private final byte[] ksn;
    private final byte[] result;

    public DUKPTResult(byte[] ksn, byte[] result) {
        this.ksn = ksn.clone();
        this.result = result.clone();
    }

    public byte[] getKsn() {
        return ksn.clone();
    }

    public byte[] getResult() {
        return result.clone();
    }
}
