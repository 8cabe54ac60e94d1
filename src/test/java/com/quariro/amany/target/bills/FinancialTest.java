/*
 * Robolectric tests that sign an agent in, walk from Home into each payment screen, fill its form,
 * confirm the quoted total, and then check the backend credit, the printed receipt and the Result
 * screen. setUp gives every test a signed-in Home, a running Backend and an empty Printer. Most
 * tests then chain fromCategory, type, confirm, result and receipt in that order. The assertions
 * take agent "1001" to start with a credit of 1500, so a paid total shows up as 1500 minus that
 * total, and a refused or failed path expects exactly 1500 back.
 */
package com.quariro.amany.target.bills;

import static com.quariro.amany.target.bills.EducationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.FinancialTransaction.ActiveOrangeMoney;
import com.quariro.amany.target.activities.FinancialTransaction.BTechBill;
import com.quariro.amany.target.activities.FinancialTransaction.Financial_transaction;
import com.quariro.amany.target.activities.FinancialTransaction.Financial_transactions_category;
import com.quariro.amany.target.activities.FinancialTransaction.MachineCharge;
import com.quariro.amany.target.activities.FinancialTransaction.OneCardInquiry;
import com.quariro.amany.target.activities.FinancialTransaction.OneCardPay;
import com.quariro.amany.target.activities.FinancialTransaction.PayEgyptBank;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.printer_type2.Printer;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

/** Wallet cash-in, Orange Money wallet, Banque Misr, B.Tech, machine top-up, OneCard. */
@RunWith(RobolectricTestRunner.class)
public class FinancialTest {

    /**
     * Handle from Backend.start() that the tests use to read agent "1001"'s credit after each
     * flow.
     */
    Backend backend;
    Home home;

    @Before
    public void setUp() {
        home = Screens.signedIn();
        backend = Backend.start();
        // Printer is reached through getInstance(), so clearing it here means receipt() only sees
        // lines printed by the test under way.
        Printer.getInstance().clear();
    }

    /** Home → Financial transactions → the entry with that id. */
    <T extends Activity> T fromCategory(int entry) throws Exception {
        // The category screen is opened from Home by its label resource, and clicking the entry
        // starts an intent that Screens.open turns into the screen under test. T is fixed by the
        // caller's variable, so an entry id that opens some other activity fails with a
        // ClassCastException at the caller's assignment.
        Financial_transactions_category category = Screens.fromHome(home, R.string.Financial_transactions);
        category.findViewById(entry).performClick();
        return Screens.open(Screens.nextStarted(category));
    }

    /**
     * Sets the text directly, with no key events; a field that is not an EditText makes the cast
     * throw.
     */
    static void type(Activity screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
    }

    /** Waits for the quote dialog, checks its total and confirms it. */
    static Dialog confirm(String total) throws Exception {
        // The wait ends only on a dialog holding yes_fin, so a dialog without that button does not
        // end it early. The total is compared as text, so its format matters: the cash-in and
        // machine screens show "102.0" and "303.0", while the bTech quote shows "753".
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.yes_fin) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(total, EducationTest.text(dialog.findViewById(R.id.total_fin)));
        // The dialog is returned so callers can read more of its fields, as bTechBillIsPaid does
        // with the customer name.
        dialog.findViewById(R.id.yes_fin).performClick();
        return dialog;
    }

    static Result result(Activity screen, String keyR) throws Exception {
        Intent next = Screens.nextStarted(screen);
        // The keyR extra is checked before the intent is opened, so a wrong service key fails here
        // even when the Result screen itself would open.
        assertEquals(keyR, next.getStringExtra("keyR"));
        return Screens.open(next);
    }

    static String receipt() {
        // printed() yields the printed lines, and toString joins them into one string, so the
        // contains checks in this file match substrings anywhere in the receipt, spacing included.
        return Printer.getInstance().printed().toString();
    }

    @Test
    public void walletCashIn() throws Exception {
        Financial_transaction screen = fromCategory(R.id.orange_mone);
        type(screen, R.id.mobile_fin, "01012345678");
        type(screen, R.id.amount_fin, "100");
        screen.findViewById(R.id.pay_fin).performClick();
        // The amount of 100 is quoted as 102.0 with charges.
        confirm("102.0");
        Result result = result(screen, "12");
        // the paid form is closed, so back cannot send the same transfer again
        assertTrue(screen.isFinishing());
        // 1500 - 102 = 1398 must remain; the 0.001 delta absorbs floating-point error in the
        // credit.
        assertEquals(1500 - 102, backend.credit("1001"), 0.001);
        assertTrue(receipt(), receipt().contains("رقم التليفون            01012345678"));
        assertTrue(receipt(), receipt().contains(" رقم العملية : 100001"));
        assertEquals("تم التحويل بنجاح", text(result, R.id.result));
    }

    @Test
    public void cashInBeyondTheCreditIsRefused() throws Exception {
        Financial_transaction screen = fromCategory(R.id.vodafone_cash);
        type(screen, R.id.mobile_fin, "01012345678");
        // 1600 is quoted as 1602.0, which is above the 1500 credit. After confirming, the screen
        // shows notenough_credit and the credit stays at 1500.
        type(screen, R.id.amount_fin, "1600");
        screen.findViewById(R.id.pay_fin).performClick();
        confirm("1602.0");
        // The toast is awaited instead of read at once because it follows the confirm tap rather
        // than coming with it.
        Screens.waitFor(() -> screen.getString(R.string.notenough_credit).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1500, backend.credit("1001"), 0.001);
    }

    @Test
    public void expiredSecretKeySendsTheAgentToLogin() throws Exception {
        // Writing "expired" as usertoken in the "userinfo" preferences (mode 0, private) before
        // the screen opens makes the payment use that token. The test only checks that Login is
        // the next activity started.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("usertoken", "expired").apply();
        Financial_transaction screen = fromCategory(R.id.etisalt_cash);
        type(screen, R.id.mobile_fin, "01112345678");
        type(screen, R.id.amount_fin, "50");
        screen.findViewById(R.id.pay_fin).performClick();
        assertEquals(Login.class.getName(), Screens.nextStarted(screen).getComponent().getClassName());
    }

    /** Picks an ID image for the upload button through the system picker, as the agent would. */
    static void pickImage(ActiveOrangeMoney screen, int upload, String name) {
        // The URI sits under the test.images authority. The provider registered for it reports
        // image/png from getType and returns null or 0 from every other method.
        Uri uri = Uri.parse("content://test.images/" + name);
        ShadowContentResolver.registerProviderInternal("test.images", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return "image/png"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // Registers a short byte stream for that URI so the screen can open it once the pick comes
        // back.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        // The click starts the picker intent. getNextStartedActivity returns that intent, and
        // receiveResult answers it with RESULT_OK and the URI. The click must come first, or there
        // is no started intent to answer.
        screen.findViewById(upload).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void orangeMoneyWalletIsOpened() throws Exception {
        ActiveOrangeMoney screen = fromCategory(R.id.active_orangeMoney);
        type(screen, R.id.name_orange, "Mona Adel");
        type(screen, R.id.phone_orange, "01212345678");
        type(screen, R.id.nationalID_orange, "29105051234567");
        screen.findViewById(R.id.active_orange).performClick();
        // With no image picked, the tap only raises add_twoImage. Both uploads are then picked,
        // and only after that does the second tap go through.
        assertEquals(screen.getString(R.string.add_twoImage), ShadowToast.getTextOfLatestToast());

        pickImage(screen, R.id.upload1, "front.png");
        pickImage(screen, R.id.upload2, "back.png");
        screen.findViewById(R.id.active_orange).performClick();
        result(screen, "77");
        // This receipt line is spaced differently from the phone line in walletCashIn, so the
        // spacing each screen prints must match exactly.
        assertTrue(receipt(), receipt().contains("رقم التليفون  : 01212345678"));
        assertTrue(receipt(), receipt().contains(" رقم العملية : 100001"));
    }

    @Test
    public void banqueMisrInstalmentIsPaid() throws Exception {
        PayEgyptBank screen = fromCategory(R.id.payBankEgypt);
        type(screen, R.id.name_egy, "Samir Lotfy");
        type(screen, R.id.phone_egy, "01098765432");
        type(screen, R.id.nationalID_egy, "28503031234567");
        // an amount that is no number is not paid, and the form stays usable
        type(screen, R.id.amount_egy, ".");
        screen.findViewById(R.id.pay_egy).performClick();
        // The test waits for the wait dialog to close, then expects 1500 to show that the
        // malformed amount was not charged.
        Screens.waitForNoWaitDialog();
        assertEquals(1500, backend.credit("1001"), 0.001);

        // The same form is retyped: 200 costs 205 in total, leaving 1500 - 205 = 1295.
        type(screen, R.id.amount_egy, "200");
        screen.findViewById(R.id.pay_egy).performClick();
        result(screen, "79");
        assertEquals(1500 - 205, backend.credit("1001"), 0.001);
        assertTrue(receipt(), receipt().contains("100001"));
    }

    @Test
    public void bTechBillIsPaid() throws Exception {
        BTechBill screen = fromCategory(R.id.bTech);
        type(screen, R.id.codeBTeck, "BT55001");
        // A single enquiry tap brings up the quote with total 753 and the customer name.
        // Confirming pays it, with no second form.
        screen.findViewById(R.id.enquiryBTech).performClick();
        Dialog quote = confirm("753");
        assertEquals("محمد حسن", EducationTest.text(quote.findViewById(R.id.customerName)));
        result(screen, "234");
        assertTrue(screen.isFinishing());
        // 1500 - 753 = 747 remains. The screen must be finishing and no wait dialog may be left
        // over.
        assertEquals(1500 - 753, backend.credit("1001"), 0.001);
        Screens.assertNoWaitDialog();
        assertTrue(receipt(), receipt().contains("100001"));
    }

    @Test
    public void amanMachineIsToppedUp() throws Exception {
        MachineCharge screen = fromCategory(R.id.machineAman);
        type(screen, R.id.machine_num, "7788");
        type(screen, R.id.amount_machine, "300");
        screen.findViewById(R.id.pay_machine).performClick();
        // 300 is quoted as 303.0, leaving 1500 - 303 = 1197.
        confirm("303.0");
        result(screen, "12");
        assertEquals(1500 - 303, backend.credit("1001"), 0.001);
        assertTrue(receipt(), receipt().contains("100001"));
    }

    @Test
    public void oneCardPointsAreBought() throws Exception {
        // This screen is opened straight from Home, not through the category list. Its inquiry
        // starts a second screen, OneCardPay, which holds the total and the pay button.
        OneCardInquiry inquiry = Screens.fromHome(home, R.string.oneCard);
        type(inquiry, R.id.edit_num, "OC-4455");
        type(inquiry, R.id.edit_phone, "01055556666");
        ((Spinner) inquiry.findViewById(R.id.spinner_amount)).setSelection(1);
        inquiry.findViewById(R.id.inq_oneCard).performClick();
        OneCardPay pay = Screens.open(Screens.nextStarted(inquiry));
        // Spinner index 1 leads to a total of 177, leaving 1500 - 177 = 1323.
        assertEquals("177", text(pay, R.id.total_oneCard));
        pay.findViewById(R.id.pay_oneCard).performClick();
        result(pay, "27");
        assertEquals(1500 - 177, backend.credit("1001"), 0.001);
        assertTrue(receipt(), receipt().contains("100001"));
    }
}
