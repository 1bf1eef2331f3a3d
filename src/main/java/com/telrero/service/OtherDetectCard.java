/*
 * Background service that polls the card readers on its own thread and reports the first card it
 * finds through a broadcast confined to this app. onStartCommand reads the extras, interrupts any
 * earlier watcher thread and starts a new one. That thread checks the requested readers in the
 * fixed order swipe, chip, contactless. It ends after a single broadcast or when it is
 * interrupted. The card screen and myCardReaderHelper depend on this broadcast: polling waits
 * until serviceReadType holds MAG's code before it reports a swipe.
 */
package com.telrero.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pax.dal.IDAL;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.EReaderType;
import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.IccDevException;
import com.pax.dal.exceptions.MagDevException;
import com.pax.dal.exceptions.PiccDevException;
import com.telrero.view.DeviceImplNeptune;

/**
 * Watches the readers named by the extra "readType" (an EReaderType code; chip slot "iccSlot")
 * every 100 ms until it finds a card, then broadcasts ACTION_DETECT to this app with "TYPE" (the
 * reader's code) and, for a swipe, the tracks "TRK1", "TRK2", "TRK3". Each start watches anew;
 * stopping the service ends the watch.
 */
public class OtherDetectCard extends Service {

    public static final String ACTION_DETECT = "ACTION_DETECT";

    private Thread watcher;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent or no "readType" extra, all three readers are watched. The chip slot
        // defaults to 0.
        final byte readType = intent == null ? EReaderType.MAG_ICC_PICC.getEReaderType()
                : intent.getByteExtra("readType", EReaderType.MAG_ICC_PICC.getEReaderType());
        final byte iccSlot = intent == null ? 0 : intent.getByteExtra("iccSlot", (byte) 0);
        // Interrupting the earlier thread makes its watch end at its next loop check or sleep, so
        // only one watch runs per start.
        stopWatching();
        watcher = new Thread(new Runnable() {
            @Override
            public void run() {
                watch(readType, iccSlot);
            }
        }, "OtherDetectCard");
        watcher.start();
        // After the system kills the service it does not recreate it, so watching resumes only
        // when the service is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Interrupts the thread so the watch does not outlive the service.
        stopWatching();
        super.onDestroy();
    }

    private void stopWatching() {
        if (watcher != null) {
            watcher.interrupt();
            watcher = null;
        }
    }

    private void watch(byte readType, byte iccSlot) {
        IDAL dal = DeviceImplNeptune.getInstance().getDal();
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // readType is tested bit by bit against each reader's code. A combined code such
                // as MAG_ICC_PICC therefore enables every reader whose bit it holds.
                if ((readType & EReaderType.MAG.getEReaderType()) != 0 && dal.getMag().isSwiped()) {
                    TrackData tracks = dal.getMag().read();
                    Intent found = detected(EReaderType.MAG);
                    found.putExtra("TRK1", tracks.getTrack1());
                    found.putExtra("TRK2", tracks.getTrack2());
                    found.putExtra("TRK3", tracks.getTrack3());
                    sendBroadcast(found);
                    // Returning ends the thread after this one report. Detecting another card
                    // needs a new start.
                    return;
                }
                if ((readType & EReaderType.ICC.getEReaderType()) != 0 && dal.getIcc().detect(iccSlot)) {
                    sendBroadcast(detected(EReaderType.ICC));
                    return;
                }
                if ((readType & EReaderType.PICC.getEReaderType()) != 0
                        && dal.getPicc(EPiccType.INTERNAL).detect() != null) {
                    sendBroadcast(detected(EReaderType.PICC));
                    return;
                }
            } catch (MagDevException | IccDevException | PiccDevException e) {
                // the card went away while it was read: keep watching
            }
            try {
                // Sets the polling rate to about every 100 ms. An interrupt that arrives while the
                // thread sleeps throws here, which ends the watch even between reader checks.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private Intent detected(EReaderType reader) {
        Intent intent = new Intent(ACTION_DETECT);
        // Restricting the broadcast to this package keeps other apps from receiving the track
        // data.
        intent.setPackage(getPackageName());
        // TYPE carries the reader's byte code. This is the value that myCardReaderHelper.polling
        // looks for in serviceReadType.
        intent.putExtra("TYPE", reader.getEReaderType());
        return intent;
    }
}
