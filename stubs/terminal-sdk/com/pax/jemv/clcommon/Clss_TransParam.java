// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.clcommon;

/** Transaction data given to the kernels. Date is YYMMDD and time HHMMSS, 3 BCD bytes each. */
public class Clss_TransParam {
    public long ulAmntAuth;
    public long ulAmntOther;
    public long ulTransNo;
    public byte ucTransType;
    public byte[] aucTransDate = new byte[3];
    public byte[] aucTransTime = new byte[3];
}
