/*
 * Passes each call straight to the terminal printer taken from DeviceImplNeptune's DAL. Every
 * method except leftIndent catches PrinterDevException and only logs it. A caller therefore learns
 * of a failure only through getStatus's -1 or the exception leftIndent throws.
 */
package com.telrero.print;

import android.util.Log;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;
import com.telrero.view.DeviceImplNeptune;

/**
 * The terminal's receipt printer for the receipt screen. Printer errors are logged; getStatus
 * gives -1 when the printer does not answer.
 */
public class PrinterTester {
    private static final String TAG = "PrinterTester";
    /**
     * The printer is fetched once, when the object is built, so the DAL must already be available
     * at that point.
     */
    private final IPrinter printer = DeviceImplNeptune.getInstance().getDal().getPrinter();

    public void init() {
        try {
            printer.init();
        } catch (PrinterDevException e) {
            Log.e(TAG, "init: " + e);
        }
    }

    public void setGray(int level) {
        try {
            printer.setGray(level);
        } catch (PrinterDevException e) {
            Log.e(TAG, "setGray: " + e);
        }
    }

    /** 0 ready, 2 out of paper. */
    public int getStatus() {
        try {
            return printer.getStatus();
        } catch (PrinterDevException e) {
            Log.e(TAG, "getStatus: " + e);
            // A caller that waits for 0 before printing treats this -1 the same as any other
            // not-ready state.
            return -1;
        }
    }

    public void fontSet(EFontTypeAscii ascii, EFontTypeExtCode extCode) {
        try {
            printer.fontSet(ascii, extCode);
        } catch (PrinterDevException e) {
            Log.e(TAG, "fontSet: " + e);
        }
    }

    /**
     * Unlike the other methods, this one lets a PrinterDevException reach the caller, which must
     * catch or declare it.
     */
    public void leftIndent(int indent) throws PrinterDevException {
        printer.leftIndent(indent);
    }

    public void printStr(String text, String charset) {
        try {
            printer.printStr(text, charset);
        } catch (PrinterDevException e) {
            Log.e(TAG, "printStr: " + e);
        }
    }

    public void cutPaper(int mode) {
        try {
            printer.cutPaper(mode);
        } catch (PrinterDevException e) {
            Log.e(TAG, "cutPaper: " + e);
        }
    }

    public void start() {
        try {
            printer.start();
        } catch (PrinterDevException e) {
            // A failed start is only logged. A caller that needs to know whether printing happened
            // must check getStatus afterwards.
            Log.e(TAG, "start: " + e);
        }
    }
}
