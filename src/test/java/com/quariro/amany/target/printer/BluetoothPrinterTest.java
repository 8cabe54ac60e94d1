/*
 * Runs BluetoothPrinter against Robolectric's shadow Bluetooth socket and records the what of
 * every message it posts to the handler. Native graphics mode makes drawImage and drawText produce
 * real pixels for decodeBitmap to read. The tests wait on the message list rather than on the
 * printer. The raster test captures every byte written to the socket and compares it with an
 * ESC/POS image command built from Utils.decodeBitmap.
 */
package com.quariro.amany.target.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.model.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The receipt's way to a Bluetooth printer: connection messages and the ESC/POS raster sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothPrinterTest {

    final List<Integer> messages = new ArrayList<>();
    /**
     * The callback stores msg.what and returns add's true, so each message counts as handled.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
    BluetoothDevice device;
    BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    private BluetoothPrinter open() {
        BluetoothPrinter printer = new BluetoothPrinter(device);
        printer.setCurrentPrintType(PrinterType.TIII);
        printer.setEncoding("GBK");
        printer.setHandler(handler);
        printer.openConnection();
        return printer;
    }

    @Test
    public void drawnReceiptIsSentAsRasterImage() throws Exception {
        BluetoothPrinter printer = open();
        // A good connection posts 100 and then 101.
        Screens.waitFor(() -> messages.size() == 2);
        assertEquals(Arrays.asList(100, 101), messages);

        PrintGraphics graphics = new PrintGraphics();
        graphics.initCanvas(576);
        graphics.initPaint();
        graphics.drawImage(0, 0, RuntimeEnvironment.getApplication(), R.drawable.logo_blutooth);
        graphics.drawText(5, 100, "100.0");
        Bitmap receipt = graphics.getCanvasImage();

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Drains the socket's output sink on its own thread, started before printImage, until the
        // stream ends or fails. join then waits at most 5 seconds for it.
        Thread reader = new Thread(() -> {
            try {
                for (int b; (b = sink.read()) != -1; ) {
                    received.write(b);
                }
            } catch (IOException closed) {
                // the printer closed the connection
            }
        });
        reader.start();
        printer.printImage(receipt);
        printer.closeConnection();
        reader.join(5000);

        byte[] raster = Utils.decodeBitmap(receipt);
        int height = receipt.getHeight();
        // ESC @, then GS v 0 in mode 0, then the width of 72 bytes (576 pixels / 8) as a low and a
        // high byte, then the height low byte first. For example, a 300-pixel-high receipt gives
        // 44, 1.
        byte[] header = {0x1B, 0x40, 0x1D, 0x76, 0x30, 0x00, 72, 0, (byte) height, (byte) (height >> 8)};
        byte[] bytes = received.toByteArray();
        assertArrayEquals(header, Arrays.copyOf(bytes, 10));
        assertArrayEquals(raster, Arrays.copyOfRange(bytes, 10, 10 + raster.length));
        // Exactly one more byte is expected after the raster, and closing the connection posts
        // 103.
        assertEquals(10 + raster.length + 1, bytes.length);
        Screens.waitFor(() -> messages.size() == 3);
        assertEquals(103, (int) messages.get(2));
    }

    @Test
    public void failedConnectionPosts102() throws Exception {
        // the printer is off: its socket refuses the connection
        shadowOf(socket).setConnectException(new IOException("no printer"));
        socket.close();
        open();
        Screens.waitFor(() -> messages.size() == 2);
        // A refused connect posts 102 in place of 101.
        assertEquals(Arrays.asList(100, 102), messages);
    }

    @Test
    public void decodeBitmapSetsOneBitPerBlackPixel() {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 0, Color.BLACK);
        bitmap.setPixel(1, 1, Color.BLACK);
        bitmap.setPixel(2, 1, Color.TRANSPARENT);
        // Each row takes (10 + 7) / 8 = 2 bytes, leftmost pixel in the high bit. Row 0 has pixels
        // 0 and 9, giving 0x80 and 0x40 (bit 6 of the second byte). Row 1 has only pixel 1, giving
        // 0x40 and 0x00, so the transparent pixel 2 counts as white.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x40, 0x40, 0x00}, Utils.decodeBitmap(bitmap));
    }
}
