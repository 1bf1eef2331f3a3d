// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.clcommon;

/** Contactless pre-processing settings of one AID: the AID (first ucAidLen bytes of aucAID). */
public class Clss_PreProcInfo {
    public byte[] aucAID = new byte[16];
    public byte ucAidLen;
}
