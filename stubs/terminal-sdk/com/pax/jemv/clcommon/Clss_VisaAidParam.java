// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.clcommon;

/**
 * Visa (payWave) kernel AID settings, built by SwingCardActivity as
 * new Clss_VisaAidParam(0L, (byte) 0, (byte) 2, cvmRequiredLimit, (byte) 0). The code names only
 * the CVM required limit; the other fields keep the argument order.
 */
public class Clss_VisaAidParam {
    public long limit;
    public byte option1;
    public byte option2;
    public byte[] cvmRequiredLimit;
    public byte option3;

    public Clss_VisaAidParam(long limit, byte option1, byte option2, byte[] cvmRequiredLimit, byte option3) {
        this.limit = limit;
        this.option1 = option1;
        this.option2 = option2;
        this.cvmRequiredLimit = cvmRequiredLimit;
        this.option3 = option3;
    }
}
