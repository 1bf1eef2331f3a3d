// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.exceptions;

/** Thrown by the PIN pad (PED) of the stand-in. */
public class PedDevException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errCode;

    public PedDevException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
