// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.amex.model;

/** Amex (ExpressPay) kernel AID settings. The existing code only passes it along. */
public class CLSS_AEAIDPARAM {
}
