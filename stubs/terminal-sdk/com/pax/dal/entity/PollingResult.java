// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.entity;

/**
 * Outcome of ICardReaderHelper.polling: OK with the reader that found a card (and, for MAG, the
 * tracks), or TIMEOUT / CANCEL with no reader.
 */
public class PollingResult {
    public enum EOperationType {
        OK,
        TIMEOUT,
        CANCEL
    }

    private final EOperationType operationType;
    private final EReaderType readerType;
    private final TrackData tracks;

    public PollingResult(EOperationType operationType, EReaderType readerType, TrackData tracks) {
        this.operationType = operationType;
        this.readerType = readerType;
        this.tracks = tracks == null ? new TrackData("", "", "") : tracks;
    }

    public EOperationType getOperationType() {
        return operationType;
    }

    /** The reader that found the card; null unless the operation type is OK. */
    public EReaderType getReaderType() {
        return readerType;
    }

    public String getTrack1() {
        return tracks.getTrack1();
    }

    public String getTrack2() {
        return tracks.getTrack2();
    }

    public String getTrack3() {
        return tracks.getTrack3();
    }
}
