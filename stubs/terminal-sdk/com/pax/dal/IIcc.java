// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal;

import com.pax.dal.exceptions.IccDevException;

/** Chip (contact) reader. */
public interface IIcc {
    /** True when a chip card is inserted in the slot (card file reader is ICC; slot 0 only). */
    boolean detect(byte slot) throws IccDevException;

    void close(byte slot) throws IccDevException;
}
