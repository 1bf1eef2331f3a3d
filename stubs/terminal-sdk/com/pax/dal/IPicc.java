// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal;

import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.PiccDevException;

/** Contactless reader. */
public interface IPicc {
    void open() throws PiccDevException;

    /** The card in the field, or null when none is presented (card file reader is not PICC). */
    PiccCardInfo detect() throws PiccDevException;

    void close() throws PiccDevException;
}
