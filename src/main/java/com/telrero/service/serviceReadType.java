package com.telrero.service;

/**
 * The reader on which OtherDetectCard last found a card (an EReaderType code), as received by the
 * card screen; EReaderType.DEFAULT's code while none has been reported.
 */
public class serviceReadType {

    private static final serviceReadType instance = new serviceReadType();

    private volatile byte rReadType;

    public static serviceReadType getInstance() {
        return instance;
    }

    public void setrReadType(byte readType) {
        rReadType = readType;
    }

    public byte getrReadType() {
        return rReadType;
    }
}
