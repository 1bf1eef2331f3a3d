// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.entity;

/** Tracks read from a swiped card (text as on the stripe; "" for an empty track). */
public class TrackData {
    private final String track1;
    private final String track2;
    private final String track3;

    public TrackData(String track1, String track2, String track3) {
        this.track1 = track1 == null ? "" : track1;
        this.track2 = track2 == null ? "" : track2;
        this.track3 = track3 == null ? "" : track3;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }
}
