// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal;

/** System services of the terminal. */
public interface ISys {
    /** Current local date and time as "yyyyMMddHHmmss". */
    String getDate();

    /** Sounds the buzzer; the stand-in is silent. */
    void beep(int frequencyHz, int durationMs);
}
