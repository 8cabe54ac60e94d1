/*
 * Drives the Mobile_bills screen under Robolectric, starting from a signed-in Home. Each test
 * checks the backend's credit for account 1001, the shared printer's receipt lines and where
 * Result's exit leads. Most tests go through operator to open the screen on one operator's row,
 * then inquire, tap Pay, and follow the Result intent back with exitTo. setUp gives every test a
 * fresh Backend and an emptied printer, so credits are read against 1500. The refusal test expects
 * 1500 to stay untouched when nothing is paid.
 */
package com.quariro.amany.target.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Mobile_bills;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.printer_type2.Printer;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Credit refresh and a mobile bill from Home: operator, inquiry, pay, receipt, Result and back. */
@RunWith(RobolectricTestRunner.class)
public class MobileBillsTest {

    Home home;
    Backend backend;
    /**
     * One printer instance is shared by every test and keeps its printed lines, so setUp empties
     * it before each test.
     */
    Printer printer = Printer.getInstance();

    @Before
    public void setUp() {
        // A new Backend per test resets the credit, so every payment is checked as 1500 minus its
        // total, e.g. 1500 − 152 = 1348 for the Etisalat bill.
        home = Screens.signedIn();
        backend = Backend.start();
        printer.clear();
    }

    /**
     * Opens Mobile_bills through Home's menu entry and taps an operator row; idling the main
     * looper runs the work that tap posted, so the caller's findViewById calls see the chosen bill
     * screen's views.
     */
    private Mobile_bills operator(int row) throws Exception {
        Mobile_bills screen = Screens.fromHome(home, R.string.mobile_bills);
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(Mobile_bills screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Whatever fragment currently fills the bill frame; exitTo uses it to tell which operator
     * screen came back.
     */
    private static Fragment shown(Mobile_bills screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.frame_mobill_bill);
    }

    // Result's exit reopens Mobile_bills on the bill screen that was paid.
    private Fragment exitTo(Intent result) throws Exception {
        // Result is opened from the intent the payment started, then its exit is tapped; the
        // activity it starts is opened and idled so its fragment is attached before shown reads
        // it.
        Result done = Screens.open(result);
        done.findViewById(R.id.exit).performClick();
        Mobile_bills again = Screens.open(shadowOf(done).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return shown(again);
    }

    @Test
    public void etisalatBillThroughEtisalatApi() throws Exception {
        Mobile_bills screen = operator(R.id.frg_etislat_bill);
        ((EditText) screen.findViewById(R.id.phone_num_etislat_bill)).setText("01112345678");
        screen.findViewById(R.id.enquiry_etislat).performClick();
        // This test waits for Pay itself rather than using inquire, since it also needs Pay to be
        // visible.
        Screens.waitFor(() -> screen.findViewById(R.id.pay_bill_etislat).isShown());
        assertEquals("150", text(screen, R.id.txt_bill_etislat));
        // A bill of 150 is totalled as 152.0, and that total is what leaves the credit: 1500 − 152
        // = 1348, with 152.0 also on the receipt's total line.
        assertEquals("152.0", text(screen, R.id.totalCost_etislat));

        screen.findViewById(R.id.pay_bill_etislat).performClick();
        Intent result = Screens.nextStarted(screen);
        assertEquals(1348, backend.credit("1001"), 0.001);
        assertTrue(printer.printed().contains("اجمالي التكلفة : 152.0"));
        // Exit must reopen the frg_etislat_bill fragment that the bill was paid from.
        assertEquals("frg_etislat_bill", exitTo(result).getClass().getSimpleName());
    }

    // Types the number, asks, and waits until the inquiry answered (Pay shown or not).
    private void inquire(Mobile_bills screen, int phone, int enquiry, String number, int total) throws Exception {
        ((EditText) screen.findViewById(phone)).setText(number);
        screen.findViewById(enquiry).performClick();
        // Waiting on the total field instead of on Pay lets callers inquire numbers whose bill
        // comes back without a Pay button.
        Screens.waitFor(() -> !text(screen, total).isEmpty());
    }

    @Test
    public void etisalatBillThroughGenericApiAndCreditRefresh() throws Exception {
        Mobile_bills screen = operator(R.id.frg_etislat_bill_kh);
        inquire(screen, R.id.phone_num_etislat_bill_kh, R.id.enquiry_etislat_kh, "01198765432", R.id.totalCost_etislat_kh);
        // This Etisalat path shows its total without decimals ("82"), where the other one shows
        // "152.0"; after paying, the credit is 1500 − 82 = 1418.
        assertEquals("82", text(screen, R.id.totalCost_etislat_kh));

        screen.findViewById(R.id.pay_bill_etislat_kh).performClick();
        Intent result = Screens.nextStarted(screen);
        assertEquals(1418, backend.credit("1001"), 0.001);
        assertTrue(printer.printed().contains("اجمالي التكلفة : 82"));

        // The refresh icon reads the credit left
        screen.findViewById(R.id.refresh_etislat_kh).performClick();
        // The refresh runs after the payment, so the credit shown must be the reduced 1418.0,
        // written with a decimal.
        Screens.waitFor(() -> text(screen, R.id.creditUser).equals("1418.0"));
        assertEquals("frg_etislat_kh", exitTo(result).getClass().getSimpleName());
    }

    @Test
    public void orangePendingBillPaidAtNewValue() throws Exception {
        Mobile_bills screen = operator(R.id.relative_orange_bill);
        inquire(screen, R.id.phone_num_orange_bill, R.id.enquiry_orange, "01287654321", R.id.totalCost_re_orange);
        // The inquiry alone prices the Orange bill at 63.
        assertEquals("63", text(screen, R.id.totalCost_re_orange));

        screen.findViewById(R.id.edit_orange_bill).performClick();
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editNewValue_orange)).setText("100");
        edit.findViewById(R.id.btnNewValue_orange).performClick();
        // Entering 100 in the edit dialog re-prices the bill to 103.0, and that new total, not 63,
        // is what gets charged: 1500 − 103 = 1397.
        Screens.waitFor(() -> text(screen, R.id.totalCost_re_orange).equals("103.0"));

        screen.findViewById(R.id.pay_bill_orange).performClick();
        Intent result = Screens.nextStarted(screen);
        assertEquals(1397, backend.credit("1001"), 0.001);
        assertTrue(printer.printed().contains("اجمالي التكلفة : 103.0"));
        assertEquals("frg_orange_bill", exitTo(result).getClass().getSimpleName());
    }

    @Test
    public void orangeNewValueWithoutAFreshBalance() throws Exception {
        // the balance was stored by an earlier screen; this screen's own fetch fails
        home.getSharedPreferences("userinfo", 0).edit().putString("credit", "1500.0").apply();
        // With the account-data endpoint failing, the only balance the screen can use is the
        // stored 1500.0.
        backend.fail("/api/servicesapi/ACCOUNTDATA");
        Mobile_bills screen = operator(R.id.relative_orange_bill);
        inquire(screen, R.id.phone_num_orange_bill, R.id.enquiry_orange, "01287654321", R.id.totalCost_re_orange);
        screen.findViewById(R.id.edit_orange_bill).performClick();
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        EditText value = edit.findViewById(R.id.editNewValue_orange);

        // no number: the edit dialog stays for another value
        value.setText("");
        edit.findViewById(R.id.btnNewValue_orange).performClick();
        // Letting any wait dialog from the tap close first makes sure the edit dialog has not
        // merely not closed yet.
        Screens.waitForNoWaitDialog();
        assertTrue(edit.isShowing());

        value.setText("100.5");
        edit.findViewById(R.id.btnNewValue_orange).performClick();
        // A fractional value is accepted too: 100.5 becomes 103.5, the same 3 added as for 100.
        // Pay is then shown although the screen's own balance fetch failed.
        Screens.waitFor(() -> text(screen, R.id.totalCost_re_orange).equals("103.5"));
        assertTrue(screen.findViewById(R.id.pay_bill_orange).isShown());
    }

    @Test
    public void anInquiryReplyAfterTheScreenIsLeftIsDropped() throws Exception {
        backend.fail("/api/v2/InqueryMobServices/GetInvoce");
        // The screen is built through a controller instead of from Home, with keyCheck passed as
        // "false", so the helper below can drive its lifecycle.
        ActivityController<Mobile_bills> controller = Screens.build(new Intent(home, Mobile_bills.class).putExtra("keyCheck", "false"));
        Mobile_bills screen = controller.get();
        screen.findViewById(R.id.frg_etislat_bill_kh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.phone_num_etislat_bill_kh)).setText("01198765432");
        screen.findViewById(R.id.enquiry_etislat_kh).performClick();
        // The test asserts nothing itself; its outcome rests on Screens.leaveBeforeTheReply, which
        // receives the controller while the failing inquiry is outstanding.
        Screens.leaveBeforeTheReply(controller);
    }

    @Test
    public void weBill() throws Exception {
        Mobile_bills screen = operator(R.id.frg_we_bill);
        inquire(screen, R.id.phone_num_we_bill, R.id.enquiry_we, "01512345678", R.id.totalCost_re_we);
        screen.findViewById(R.id.pay_bill_we).performClick();
        // Unlike the other payment tests, this one opens Result itself to check the status text it
        // displays; 97 is charged, leaving 1403.
        Result result = Screens.open(Screens.nextStarted(screen));
        assertEquals(1403, backend.credit("1001"), 0.001);
        assertTrue(printer.printed().contains("اجمالي التكلفة : 97"));
        assertEquals("تم الدفع بنجاح", ((TextView) result.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void failedPaymentsCanBeTriedAgain() throws Exception {
        backend.fail("/api/PaymentMobServices/PayInvoice");
        // row, number field, enquiry, total and pay of Orange's and WE's bill screens
        int[][] bills = {
                {R.id.relative_orange_bill, R.id.phone_num_orange_bill, R.id.enquiry_orange, R.id.totalCost_re_orange, R.id.pay_bill_orange},
                {R.id.frg_we_bill, R.id.phone_num_we_bill, R.id.enquiry_we, R.id.totalCost_re_we, R.id.pay_bill_we}};
        // numbers[i] is the phone number typed for bills[i].
        String[] numbers = {"01287654321", "01512345678"};
        for (int i = 0; i < bills.length; i++) {
            // Toasts are reset each round, so a failure seen for WE cannot be Orange's leftover
            // toast.
            ShadowToast.reset();
            Mobile_bills screen = operator(bills[i][0]);
            inquire(screen, bills[i][1], bills[i][2], numbers[i], bills[i][3]);
            screen.findViewById(bills[i][4]).performClick();
            Screens.failedWithoutWaitDialog(screen);
            // Pay stays enabled after the failed payment, which is what lets the agent try it
            // again.
            assertTrue(screen.findViewById(bills[i][4]).isEnabled());
        }
    }

    @Test
    public void vodafoneBill() throws Exception {
        Mobile_bills screen = operator(R.id.relative_vod_bill);
        inquire(screen, R.id.phone_num_vod_bill, R.id.enquiry_vod, "01012345678", R.id.totalCost_re_vod);
        screen.findViewById(R.id.pay_bill_vod).performClick();
        Intent result = Screens.nextStarted(screen);
        assertEquals(1297, backend.credit("1001"), 0.001);
        assertTrue(printer.printed().contains("اجمالي التكلفة : 203"));
        assertEquals("frg_vod_bill", exitTo(result).getClass().getSimpleName());
    }

    @Test
    public void billRefusals() throws Exception {
        Mobile_bills screen = operator(R.id.relative_vod_bill);
        EditText phone = screen.findViewById(R.id.phone_num_vod_bill);
        phone.setText("0101234567");
        screen.findViewById(R.id.enquiry_vod).performClick();
        // Ten digits are refused with the 11-digit message, asserted straight after the click with
        // no wait.
        assertEquals(home.getString(R.string.num_11), ShadowToast.getTextOfLatestToast());

        phone.setText("01000000000");
        screen.findViewById(R.id.enquiry_vod).performClick();
        // This refusal comes from the backend's reply, so unlike the length check it has to be
        // waited for.
        Screens.waitFor(() -> "No Invoice For This Number".equals(ShadowToast.getTextOfLatestToast()));

        // credit too low: the bill is shown without Pay
        inquire(screen, R.id.phone_num_vod_bill, R.id.enquiry_vod, "01099999999", R.id.totalCost_re_vod);
        assertFalse(screen.findViewById(R.id.pay_bill_vod).isShown());

        // an expired SecretKey sends the agent to Login
        home.getSharedPreferences("userinfo", 0).edit().putString("usertoken", "old-key").apply();
        // A new screen is opened after the stale token is stored, so its inquiry is sent with
        // old-key.
        Mobile_bills again = operator(R.id.relative_orange_bill);
        ((EditText) again.findViewById(R.id.phone_num_orange_bill)).setText("01212345678");
        again.findViewById(R.id.enquiry_orange).performClick();
        assertEquals(Login.class.getName(), Screens.nextStarted(again).getComponent().getClassName());
        // None of the refused attempts charged anything, so the credit is still the starting 1500.
        assertEquals(1500, backend.credit("1001"), 0.001);
    }
}
