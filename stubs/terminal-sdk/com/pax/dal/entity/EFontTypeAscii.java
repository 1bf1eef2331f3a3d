// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.entity;

/** Printer font for ASCII text (width_height in dots). The stand-in printer records text only. */
public enum EFontTypeAscii {
    FONT_8_16,
    FONT_16_24,
    FONT_16_32
}
