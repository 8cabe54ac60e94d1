/*
 * Values passed to BluetoothPrinter.setCurrentPrintType, one for each printer model.
 */
package com.quariro.amany.target.printer;

/**
 * Printer models known to BluetoothPrinter. The app only ever selects TIII.
 */
public enum PrinterType {
    TIII
}
