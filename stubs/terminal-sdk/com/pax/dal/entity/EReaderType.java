// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.entity;

/**
 * Card readers, as a bit mask: MAG 0x01, ICC 0x02, PICC 0x04. The combined values let a caller
 * search several readers at once (SwingCardActivity maps its search mode, default 0x07, to a
 * value here by its code). DEFAULT (0x00) means no reader chosen yet.
 */
public enum EReaderType {
    DEFAULT((byte) 0x00),
    MAG((byte) 0x01),
    ICC((byte) 0x02),
    MAG_ICC((byte) 0x03),
    PICC((byte) 0x04),
    MAG_PICC((byte) 0x05),
    ICC_PICC((byte) 0x06),
    MAG_ICC_PICC((byte) 0x07);

    private final byte code;

    EReaderType(byte code) {
        this.code = code;
    }

    public byte getEReaderType() {
        return code;
    }
}
