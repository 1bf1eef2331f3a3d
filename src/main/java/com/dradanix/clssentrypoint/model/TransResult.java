/*
 * Holds one int transaction outcome code; a new instance starts at 0, which equals SUCC, and the
 * named constants run from 0 to 8.
 */
package com.dradanix.clssentrypoint.model;

public class TransResult {

	public int result;

	public static final int SUCC = 0;
	public static final int EMV_ONLINE_APPROVED = 1;
	public static final int EMV_ONLINE_DENIED = 2;
	public static final int EMV_OFFLINE_APPROVED = 3;
	public static final int EMV_OFFLINE_DENIED = 4;
	public static final int EMV_ONLINE_CARD_DENIED = 5;
	public static final int EMV_ABORT_TERMINATED = 6;
	public static final int EMV_ARQC = 7;
	public static final int EMV_SIMPLEFLOWEND = 8;

}
