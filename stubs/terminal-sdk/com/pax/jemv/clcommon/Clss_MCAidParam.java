// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.clcommon;

/** Mastercard (PayPass) kernel AID settings. The existing code only passes it along. */
public class Clss_MCAidParam {
}
