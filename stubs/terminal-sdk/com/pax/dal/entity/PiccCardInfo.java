// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.entity;

/** A contactless card found by IPicc.detect(). */
public class PiccCardInfo {
    private final int kernel;

    public PiccCardInfo(int kernel) {
        this.kernel = kernel;
    }

    /** Contactless kernel: 1 JCB, 2 Mastercard, 3 Visa, 4 UnionPay, 5 Amex, 6 Discover, 9 PURE; 0 not given. */
    public int getKernel() {
        return kernel;
    }
}
