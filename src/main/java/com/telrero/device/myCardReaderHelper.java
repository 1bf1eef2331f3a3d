package com.telrero.device;

import com.pax.dal.IDAL;
import com.pax.dal.entity.EReaderType;
import com.pax.dal.entity.PollingResult;
import com.pax.dal.exceptions.IccDevException;
import com.pax.dal.exceptions.MagDevException;
import com.pax.dal.exceptions.PiccDevException;
import com.telrero.service.serviceReadType;
import com.telrero.view.DeviceImplNeptune;

/**
 * Card search for the card screen, over the terminal's reader helper.
 */
public class myCardReaderHelper {

    private static final myCardReaderHelper instance = new myCardReaderHelper();

    private volatile boolean paused;
    private volatile boolean stopped;

    public static myCardReaderHelper getInstance() {
        return instance;
    }

    /**
     * Waits up to timeoutMs for a card on the readers of readerType; the contactless reader is
     * left out when nfcStatus is "NO". A swipe is reported once the screen has received the
     * card's tracks from OtherDetectCard (serviceReadType is then MAG), as the screen reads the
     * tracks from that broadcast. Returns CANCEL after stopPolling() or setIsPause(true).
     */
    public PollingResult polling(EReaderType readerType, int timeoutMs, String nfcStatus)
            throws MagDevException, IccDevException, PiccDevException {
        paused = false;
        stopped = false;
        byte mask = readerType.getEReaderType();
        if ("NO".equalsIgnoreCase(nfcStatus)) {
            mask &= ~EReaderType.PICC.getEReaderType();
        }
        EReaderType readers = EReaderType.DEFAULT;
        for (EReaderType type : EReaderType.values()) {
            if (type.getEReaderType() == mask) {
                readers = type;
            }
        }
        long start = System.currentTimeMillis();
        PollingResult result = DeviceImplNeptune.getInstance().getDal().getCardReaderHelper().polling(readers, timeoutMs);
        if (result.getReaderType() == EReaderType.MAG) {
            while (serviceReadType.getInstance().getrReadType() != EReaderType.MAG.getEReaderType()) {
                if (paused || stopped) {
                    return new PollingResult(PollingResult.EOperationType.CANCEL, null, null);
                }
                if (System.currentTimeMillis() - start >= timeoutMs) {
                    return new PollingResult(PollingResult.EOperationType.TIMEOUT, null, null);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return new PollingResult(PollingResult.EOperationType.CANCEL, null, null);
                }
            }
        }
        return result;
    }

    public void stopPolling() {
        stopped = true;
        DeviceImplNeptune.getInstance().getDal().getCardReaderHelper().stopPolling();
    }

    public void setIsPause(boolean isPause) {
        paused = isPause;
    }

    /** True while a card is in the chip slot. */
    public boolean isCardAvailable(IDAL dal) {
        try {
            return dal.getIcc().detect((byte) 0);
        } catch (IccDevException e) {
            return false;
        }
    }
}
