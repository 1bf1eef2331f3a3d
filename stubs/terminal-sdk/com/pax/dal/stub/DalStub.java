// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.stub;

import com.pax.dal.ICardReaderHelper;
import com.pax.dal.IDAL;
import com.pax.dal.IIcc;
import com.pax.dal.IMag;
import com.pax.dal.IPed;
import com.pax.dal.IPicc;
import com.pax.dal.IPrinter;
import com.pax.dal.ISys;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.EReaderType;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.entity.PollingResult;
import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.MagDevException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Entry point of the stand-in terminal: {@code DalStub.getDal()} gives the one IDAL of this class
 * loader. The readers report the card of {@link CardFile}; the PED is {@link Ped}; the printer
 * is {@link Printer}; beeps are silent.
 */
public final class DalStub implements IDAL {
    private static final DalStub DAL = new DalStub();

    private final IPed ped = new Ped();
    private final IPrinter printer = new Printer();
    private final IPicc picc = new Picc();
    private final IIcc icc = new Icc();
    private final IMag mag = new Mag();
    private final ICardReaderHelper readerHelper = new ReaderHelper();
    private final ISys sys = new Sys();

    private DalStub() {
    }

    public static IDAL getDal() {
        return DAL;
    }

    @Override
    public IPed getPed() {
        return ped;
    }

    @Override
    public IPicc getPicc(EPiccType type) {
        // The type argument is ignored, so every EPiccType gets the same reader here, whereas the
        // PAX SDK hands back the internal or external contactless reader that type names.
        return picc;
    }

    @Override
    public IIcc getIcc() {
        return icc;
    }

    @Override
    public IMag getMag() {
        return mag;
    }

    @Override
    public ICardReaderHelper getCardReaderHelper() {
        return readerHelper;
    }

    @Override
    public ISys getSys() {
        return sys;
    }

    @Override
    public IPrinter getPrinter() {
        return printer;
    }

    private static boolean presented(EReaderType reader) {
        CardFile card = CardFile.read();
        return card != null && card.getReader() == reader;
    }

    private static final class Sys implements ISys {
        @Override
        public String getDate() {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        }

        @Override
        public void beep(int frequencyHz, int durationMs) {
        }
    }

    private static final class Picc implements IPicc {
        @Override
        public void open() {
        }

        @Override
        public PiccCardInfo detect() {
            CardFile card = CardFile.read();
            return card != null && card.getReader() == EReaderType.PICC ? new PiccCardInfo(card.getKernel()) : null;
        }

        @Override
        public void close() {
        }
    }

    private static final class Icc implements IIcc {
        @Override
        public boolean detect(byte slot) {
            return slot == 0 && presented(EReaderType.ICC);
        }

        @Override
        public void close(byte slot) {
        }
    }

    private static final class Mag implements IMag {
        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public void reset() {
        }

        @Override
        public boolean isSwiped() {
            return presented(EReaderType.MAG);
        }

        @Override
        public TrackData read() throws MagDevException {
            CardFile card = CardFile.read();
            if (card == null || card.getReader() != EReaderType.MAG) {
                throw new MagDevException(1, "no card swiped");
            }
            return new TrackData(card.getTrack1(), card.getTrack2(), card.getTrack3());
        }
    }

    /** Looks at the card file every 100 ms (counted by sleeping, not by the clock). */
    private static final class ReaderHelper implements ICardReaderHelper {
        private volatile boolean stop;

        @Override
        public PollingResult polling(EReaderType readers, int timeoutMs) {
            stop = false;
            for (int waited = 0; ; waited += 100) {
                CardFile card = CardFile.read();
                if (card != null && (card.getReader().getEReaderType() & readers.getEReaderType()) != 0) {
                    TrackData tracks = card.getReader() == EReaderType.MAG
                            ? new TrackData(card.getTrack1(), card.getTrack2(), card.getTrack3()) : null;
                    return new PollingResult(PollingResult.EOperationType.OK, card.getReader(), tracks);
                }
                if (stop) {
                    return new PollingResult(PollingResult.EOperationType.CANCEL, null, null);
                }
                if (waited >= timeoutMs) {
                    return new PollingResult(PollingResult.EOperationType.TIMEOUT, null, null);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return new PollingResult(PollingResult.EOperationType.CANCEL, null, null);
                }
            }
        }

        @Override
        public void stopPolling() {
            stop = true;
        }
    }
}
