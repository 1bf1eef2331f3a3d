// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.entity;

/** Printer font for non-ASCII text (width_height in dots). The stand-in printer records text only. */
public enum EFontTypeExtCode {
    FONT_16_16,
    FONT_16_32
}
