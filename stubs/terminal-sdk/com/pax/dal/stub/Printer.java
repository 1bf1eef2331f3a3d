// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.stub;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The printer prints into a text file (UTF-8) named by the system property
 * {@code terminal.printer}, default {@code target/printer.txt}. printStr appends its text as
 * given; start() ends the receipt by closing an unfinished line and adding a line holding only a
 * form feed ("\f"). Fonts, indent, gray level and cutting change nothing in the file. The status
 * is always 0 (ready).
 */
final class Printer implements IPrinter {
    /** PrinterDevException code when the file cannot be written. */
    static final int WRITE_FAILED = 1;

    private boolean lineOpen;

    @Override
    public void init() {
    }

    @Override
    public void setGray(int level) {
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void fontSet(EFontTypeAscii ascii, EFontTypeExtCode extCode) {
    }

    @Override
    public void leftIndent(int indent) {
    }

    @Override
    public synchronized void printStr(String text, String charset) throws PrinterDevException {
        if (text == null || text.isEmpty()) {
            return;
        }
        append(text);
        lineOpen = !text.endsWith("\n");
    }

    @Override
    public void cutPaper(int mode) {
    }

    @Override
    public synchronized void start() throws PrinterDevException {
        append(lineOpen ? "\n\f\n" : "\f\n");
        lineOpen = false;
    }

    private static void append(String text) throws PrinterDevException {
        File file = new File(System.getProperty("terminal.printer", "target/printer.txt"));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new PrinterDevException(WRITE_FAILED, "cannot write " + file + ": " + e);
        }
    }
}
