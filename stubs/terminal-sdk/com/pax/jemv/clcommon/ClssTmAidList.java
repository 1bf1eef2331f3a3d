// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.clcommon;

/** Terminal AID list entry for the contactless entry point. The existing code only passes it along. */
public class ClssTmAidList {
}
