// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.qpboc.model;

/** UnionPay (qPBOC) kernel AID settings. The existing code only passes it along. */
public class Clss_PbocAidParam {
}
