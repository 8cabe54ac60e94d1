// Stand-in for the terminal's built-in thermal printer (a device that can't be had here).
// It keeps what is printed, in order, so a run or a test can read the receipt.
package com.quariro.amany.target.printer_type2;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    private static final Printer INSTANCE = new Printer();

    private final List<String> printed = new ArrayList<>();

    public static Printer getInstance() {
        return INSTANCE;
    }

    // 0 no paper, 1 ready, 2 printing error
    public int getPaperStatus() {
        // Always 1 (ready) in this stub, whereas the real printer can also report 0 or 2.
        return 1;
    }

    public boolean voltageCheck() {
        return true;
    }

    public synchronized void printText(String text) {
        printed.add(text);
    }

    public synchronized void printText(String text, boolean flag) {
        printed.add(text);
    }

    public synchronized void printText(String text, int size) {
        printed.add(text);
    }

    // data: 1 bit per pixel, rows of (w + 7) / 8 bytes (model.Utils.decodeBitmap)
    public synchronized void printImage(byte[] data, int w, int h) {
        // Drops the pixel data and records only the size, whereas the real printer prints the
        // bits.
        printed.add("[image " + w + "x" + h + "]");
    }

    public synchronized void printEndLine() {
        printed.add("");
    }

    /** What was printed so far, one entry per line; an image is "[image WxH]". */
    public synchronized List<String> printed() {
        return new ArrayList<>(printed);
    }

    public synchronized void clear() {
        printed.clear();
    }
}
