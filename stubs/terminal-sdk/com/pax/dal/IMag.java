// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal;

import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.MagDevException;

/** Magnetic stripe reader. */
public interface IMag {
    void open() throws MagDevException;

    void close() throws MagDevException;

    /** Forgets a pending swipe; the stand-in has none to forget. */
    void reset() throws MagDevException;

    /** True when a card has been swiped (card file reader is MAG). */
    boolean isSwiped() throws MagDevException;

    /** Tracks of the swiped card; MagDevException when no card was swiped. */
    TrackData read() throws MagDevException;
}
