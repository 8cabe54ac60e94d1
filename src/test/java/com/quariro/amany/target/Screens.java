package com.quariro.amany.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.server.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper while the app talks to the backend replacement. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** No wait dialog (the screens' ProgressDialog) is left showing. */
    public static void assertNoWaitDialog() {
        assertTrue(noWaitDialog());
    }

    /** Runs the main looper until no wait dialog is left showing. */
    public static void waitForNoWaitDialog() throws InterruptedException {
        waitFor(Screens::noWaitDialog);
    }

    private static boolean noWaitDialog() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** After the server failed a request: its message, no wait dialog left showing, nothing charged. */
    public static void failedWithoutWaitDialog(Activity screen) throws InterruptedException {
        waitFor(() -> screen.getString(R.string.err_try).equals(ShadowToast.getTextOfLatestToast()));
        assertNoWaitDialog();
        assertEquals(1500, Backend.start().credit("1001"), 0.001);
    }

    /**
     * Pairs a Bluetooth printer (POS-58) and makes it the agent's printer, as the printer choice
     * does; returns what the printer receives.
     */
    public static ByteArrayOutputStream bluetoothPrinter() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        app.getSharedPreferences("printer_shared", 0).edit().putString("printerType", "bluetooth").apply();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("POS-58");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        new Thread(() -> {
            try {
                for (int b; (b = sink.read()) != -1; ) {
                    received.write(b);
                }
            } catch (IOException closed) {
                // the printer closed the connection
            }
        }).start();
        return received;
    }

    /** Picks the paired printer in the list of devices the screen offers. */
    public static void pickBluetoothPrinter() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /** Waits for the activity to start another screen and returns its intent. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * The session SendCode leaves after the seeded agent 1001 confirmed its code (StartTest runs
     * that part), on a fresh backend; returns Home.
     */
    public static Home signedIn() {
        Backend.start().reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putString("userid", "1001").putString("usertoken", "a7f3c2e9-1001")
                .putString("userName", "Al Nour Center").putString("receivedMessage", "Yes").apply();
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /** Taps the Home category with that title and returns the screen it opens. */
    public static <T extends Activity> T fromHome(Home home, int title) throws Exception {
        RecyclerView grid = home.findViewById(R.id.recycle_home);
        String text = home.getString(title);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            grid.measure(0, 0);
            grid.layout(0, 0, 1080, 1920);
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            if (text.equals(((android.widget.TextView) item.findViewById(R.id.tvTitle)).getText().toString())) {
                item.findViewById(R.id.cardRecycle).performClick();
                return open(shadowOf(home).getNextStartedActivity());
            }
        }
        throw new AssertionError("no category " + text);
    }

    /** Taps the entry with that title in Home's drawer and returns the screen it opens. */
    public static <T extends Activity> T fromDrawer(Home home, int title) throws Exception {
        return open(drawerIntent(home, title));
    }

    /** Taps the entry with that title in Home's drawer and returns the intent it starts. */
    public static Intent drawerIntent(Home home, int title) {
        ListView menu = home.findViewById(R.id.nav_home);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (home.getString(title).equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no drawer entry " + home.getString(title));
    }

    /** Waits for the list to fill and returns the view of that row. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Brings up the screen that the intent names, as Android would. */
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        return Screens.<T>build(intent).get();
    }

    /** Brings up the screen that the intent names and returns its lifecycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> build(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The screen is left (destroyed, as when the agent goes elsewhere) while its request is
     * pending; then the reply comes back.
     */
    public static void leaveBeforeTheReply(ActivityController<?> screen) throws InterruptedException {
        screen.pause().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
