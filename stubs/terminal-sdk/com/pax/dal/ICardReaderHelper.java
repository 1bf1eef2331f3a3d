// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal;

import com.pax.dal.entity.EReaderType;
import com.pax.dal.entity.PollingResult;
import com.pax.dal.exceptions.IccDevException;
import com.pax.dal.exceptions.MagDevException;
import com.pax.dal.exceptions.PiccDevException;

/** Waits for a card on any of several readers. */
public interface ICardReaderHelper {
    /**
     * Waits up to timeoutMs for a card on one of the readers in the mask (EReaderType codes OR-ed
     * together). Returns OK with the reader that found it, TIMEOUT, or CANCEL after stopPolling().
     */
    PollingResult polling(EReaderType readers, int timeoutMs)
            throws MagDevException, IccDevException, PiccDevException;

    /** Makes a running polling() return CANCEL. */
    void stopPolling();
}
