package com.quariro.amany.target.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Handler;

import com.quariro.amany.target.model.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * ESC/POS printer reached over a Bluetooth serial (RFCOMM) connection.
 * The connection state is reported to the handler set with setHandler:
 * 100 connecting, 101 connected, 102 unable to connect, 103 connection lost.
 */
public class BluetoothPrinter {
    private static final int MESSAGE_CONNECTING = 100;
    private static final int MESSAGE_CONNECTED = 101;
    private static final int MESSAGE_UNABLE_TO_CONNECT = 102;
    private static final int MESSAGE_CONNECTION_LOST = 103;

    // Serial Port Profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private PrinterType printType;
    private String encoding;
    private Handler handler;
    private BluetoothSocket socket;
    private OutputStream out;

    public BluetoothPrinter(BluetoothDevice device) {
        this.device = device;
    }

    public void setCurrentPrintType(PrinterType printType) {
        this.printType = printType;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Sends 100 at once, then connects on a background thread and sends 101 or 102.
     */
    public void openConnection() {
        handler.obtainMessage(MESSAGE_CONNECTING).sendToTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    out = socket.getOutputStream();
                    handler.obtainMessage(MESSAGE_CONNECTED).sendToTarget();
                } catch (Exception e) {
                    closeConnection();
                    handler.obtainMessage(MESSAGE_UNABLE_TO_CONNECT).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Closes the socket; a connection that was open reports 103, which the screens take as the
     * end of printing.
     */
    public void closeConnection() {
        boolean wasConnected = out != null;
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            // already closed
        }
        socket = null;
        out = null;
        if (wasConnected)
            handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
    }

    /**
     * Closes the connection delayMillis later, on the handler's thread, so the printer can take in
     * what was sent while the screen goes on.
     */
    public void closeConnectionLater(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeConnection();
            }
        }, delayMillis);
    }

    /**
     * Prints the bitmap as an ESC/POS raster image: ESC @, GS v 0 with the width in bytes and
     * the height in dots, the 1-bit rows from Utils.decodeBitmap, then a line feed.
     * A write failure sends 103.
     */
    public void printImage(Bitmap bitmap) {
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        int height = bitmap.getHeight();
        byte[] raster = Utils.decodeBitmap(bitmap);
        byte[] header = {
                0x1B, 0x40,
                0x1D, 0x76, 0x30, 0x00,
                (byte) (rowBytes & 0xFF), (byte) ((rowBytes >> 8) & 0xFF),
                (byte) (height & 0xFF), (byte) ((height >> 8) & 0xFF)
        };
        try {
            out.write(header);
            out.write(raster);
            out.write(0x0A);
            out.flush();
        } catch (IOException e) {
            handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
        }
    }
}
