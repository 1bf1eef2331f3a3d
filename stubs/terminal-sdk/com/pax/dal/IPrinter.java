// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal;

import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

/** Receipt printer. */
public interface IPrinter {
    void init() throws PrinterDevException;

    /** Print darkness. */
    void setGray(int level) throws PrinterDevException;

    /** 0 = ready, 2 = out of paper. */
    int getStatus() throws PrinterDevException;

    void fontSet(EFontTypeAscii ascii, EFontTypeExtCode extCode) throws PrinterDevException;

    /** Left margin in dots. */
    void leftIndent(int indent) throws PrinterDevException;

    /** Prints text ("\n" ends a line); charset null means the default. */
    void printStr(String text, String charset) throws PrinterDevException;

    void cutPaper(int mode) throws PrinterDevException;

    /** Ends the receipt: everything printed since the last start() is one receipt. */
    void start() throws PrinterDevException;
}
