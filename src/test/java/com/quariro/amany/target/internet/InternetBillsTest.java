/*
 * Exercises the internet bill screens opened from the home menu's internet bills entry, plus the
 * bills-without-service category, against Backend. Most tests follow one path: inquire fills
 * governorate code and number on the screen a menu row opens, tapping the inquiry button yields
 * the bill screen, its fields are compared as text, and Steps.pay returns the receipt text before
 * the credit is checked. Credit figures are deductions from 1500; for example, a total of 123
 * leaves 1377. Other tests cover refusal toasts, server error messages, an expired secret key
 * sending the agent to Login, and the pay button hidden when credit is short.
 */
package com.quariro.amany.target.internet;

import static com.quariro.amany.target.internet.Steps.pay;
import static com.quariro.amany.target.internet.Steps.shown;
import static com.quariro.amany.target.internet.Steps.tap;
import static com.quariro.amany.target.internet.Steps.tapRow;
import static com.quariro.amany.target.internet.Steps.text;
import static com.quariro.amany.target.internet.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Bills_without_service_category;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.InternetBills.Internet_bills_categories;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Internet bills, TE Data renewal, WE package change, bills without service. */
@RunWith(RobolectricTestRunner.class)
public class InternetBillsTest {

    /**
     * Set in setUp after the menu is opened; used to read and change agent "1001"'s credit and
     * secret key.
     */
    Backend backend;
    Internet_bills_categories menu;

    @Before
    public void setUp() throws Exception {
        menu = Screens.fromHome(Screens.signedIn(), R.string.internet_bills);
        backend = Backend.start();
    }

    /**
     * Fills the inquiry form without submitting it, so callers decide when to tap show_res and can
     * test refusals first.
     */
    private Activity inquire(int entry, String gov, String number) throws Exception {
        Activity inquire = tap(menu, entry);
        type(inquire, R.id.govern_code, gov);
        type(inquire, R.id.tel_num, number);
        return inquire;
    }

    @Test
    public void linkDotNetBillIsPaid() throws Exception {
        // bill_amount is 120 but total_amount is 123; the total is what gets charged.
        Activity bill = tap(inquire(R.id.link, "2", "22223333"), R.id.show_res);
        assertEquals("Omar Said", text(bill, R.id.client_name));
        assertEquals("120", text(bill, R.id.bill_amount));
        assertEquals("123", text(bill, R.id.total_amount));
        String receipt = pay(bill, R.id.paybill, "4");
        // 1500 − 123 = 1377.
        assertEquals(1377, backend.credit("1001"), 0.001);
        assertTrue(receipt, receipt.contains(" قيمة الفاتورة : 120") && receipt.contains(" رقم العملية : 100001"));
    }

    @Test
    public void etisalatDslBillIsPaid() throws Exception {
        Activity bill = tap(inquire(R.id.etisalat, "2", "27771111"), R.id.show_res);
        // The total is waited for until it reads 98.0 instead of being read at once.
        Screens.waitFor(() -> text(bill, R.id.total_amount).equals("98.0"));
        String receipt = pay(bill, R.id.paybill, "4");
        // 1500 − 98 = 1402.
        assertEquals(1402, backend.credit("1001"), 0.001);
        assertTrue(receipt, receipt.contains(" اجمالي التكلفة : 98.0"));
    }

    @Test
    public void etisalatDslBillKeepsItsPiastres() throws Exception {
        Activity bill = tap(inquire(R.id.etisalat, "2", "27772222"), R.id.show_res);
        // Waits for a total of 98.5, then requires the bill amount to keep its fraction as 95.5.
        Screens.waitFor(() -> text(bill, R.id.total_amount).equals("98.5"));
        assertEquals("95.5", text(bill, R.id.bill_amount));
    }

    @Test
    public void newWeBillShowsItsPackageAndIsPaid() throws Exception {
        Activity bill = tap(inquire(R.id.newWe, "2", "29990000"), R.id.show_res);
        assertEquals("Super 140 GB", text(bill, R.id.offerName));
        // The used amount must keep its fraction, "104.5".
        assertEquals("104.5", text(bill, R.id.used));
        assertEquals("213", text(bill, R.id.total_amount));
        String receipt = pay(bill, R.id.paybill, "4");
        // 1500 − 213 = 1287.
        assertEquals(1287, backend.credit("1001"), 0.001);
        assertTrue(receipt, receipt.contains(" رقم العملية : 100001"));
    }

    @Test
    public void orangeDslIsRecharged() throws Exception {
        Activity inquiry = tap(menu, R.id.disOrangeDsl);
        type(inquiry, R.id.govern_code, "2");
        type(inquiry, R.id.tel_num, "25557777");
        type(inquiry, R.id.amountOrange, "100");
        String receipt = pay(tap(inquiry, R.id.show_res), R.id.paybill, "4");
        // The typed amount is 100 and the bill line shows 100, yet 102 is deducted, leaving 1398.
        assertEquals(1398, backend.credit("1001"), 0.001);
        assertTrue(receipt, receipt.contains(menu.getString(R.string.orange_dsl)) && receipt.contains(" قيمة الفاتورة : 100"));
    }

    @Test
    public void vodafoneDslIsRecharged() throws Exception {
        Activity inquiry = tap(menu, R.id.vodDsl);
        type(inquiry, R.id.mobileNum, "01001234567");
        type(inquiry, R.id.clientName, "Hala");
        type(inquiry, R.id.amountDsl, "27");
        inquiry.findViewById(R.id.show_res).performClick();
        // 27 is rejected with the enterValidAmount toast.
        assertEquals(menu.getString(R.string.enterValidAmount), ShadowToast.getTextOfLatestToast());
        type(inquiry, R.id.amountDsl, "22.5");
        // The toast is reset so the next assertion sees a toast from the 22.5 attempt, not the one
        // left over from 27.
        ShadowToast.reset();
        inquiry.findViewById(R.id.show_res).performClick();
        assertEquals(menu.getString(R.string.enterValidAmount), ShadowToast.getTextOfLatestToast());
        type(inquiry, R.id.amountDsl, "50");
        // 50 is accepted and goes on to payment.
        String receipt = pay(tap(inquiry, R.id.show_res), R.id.paybill, "4");
        // 52 is deducted for an amount of 50, leaving 1448.
        assertEquals(1448, backend.credit("1001"), 0.001);
        assertTrue(receipt, receipt.contains(menu.getString(R.string.vodafone_dsl)));
    }

    @Test
    public void teDataRenewalWithVoucherIsPaid() throws Exception {
        Activity bill = tap(inquire(R.id.tedata_dis, "2", "26001122"), R.id.show_res);
        assertEquals("Fast Net Center", text(bill, R.id.client_name));
        assertEquals("184.0", text(bill, R.id.total_amount));
        // Applying the voucher and running its enquiry must raise the total from 184.0 to 504.0
        // and fill the bill end date.
        bill.findViewById(R.id.applyvoucher).performClick();
        bill.findViewById(R.id.enquiryVoucher).performClick();
        Screens.waitFor(() -> text(bill, R.id.total_amount).equals("504.0"));
        assertEquals("2024-08-01", text(bill, R.id.bill_end));
        String receipt = pay(bill, R.id.paybill, "4");
        // 1500 − 504 = 996.
        assertEquals(996, backend.credit("1001"), 0.001);
        assertTrue(receipt, receipt.contains(" اجمالي التكلفة : 504.0"));
    }

    @Test
    public void teDataRenewalWithTooLittleCreditShowsTheServerMessage() throws Exception {
        Activity bill = tap(inquire(R.id.tedata_dis, "2", "26001122"), R.id.show_res);
        // Credit is lowered after the inquiry, so the bill screen is already shown and the refusal
        // comes back from the server as a toast.
        backend.setCredit("1001", 100);
        bill.findViewById(R.id.paybill).performClick();
        Screens.waitFor(() -> "Credit Not Enough".equals(ShadowToast.getTextOfLatestToast()));
        // The failed payment must leave the lowered credit at 100.
        assertEquals(100, backend.credit("1001"), 0.001);
    }

    @Test
    public void teDataEditedAmountIsChargedAsPrinted() throws Exception {
        Activity bill = tap(inquire(R.id.tedata, "2", "25550000"), R.id.show_res);
        // updateBill lets the amount be edited; after typing 200 and inquiring, the total becomes
        // 203.0.
        bill.findViewById(R.id.updateBill).performClick();
        type(bill, R.id.textWeBill, "200");
        bill.findViewById(R.id.inquiry).performClick();
        Screens.waitFor(() -> text(bill, R.id.total_amount).equals("203.0"));
        String receipt = pay(bill, R.id.paybill, "4");
        // 1500 − 203 = 1297.
        assertEquals(1297, backend.credit("1001"), 0.001);
        // Matches "203" anywhere in the receipt text.
        assertTrue(receipt, receipt.contains("203"));
    }

    @Test
    public void wePackageIsChanged() throws Exception {
        Activity step1 = tap(menu, R.id.upgradeDown);
        type(step1, R.id.govern_codeUp, "2");
        type(step1, R.id.tel_numUp, "24440000");
        Activity step2 = tap(step1, R.id.show_resUp);
        assertEquals("ACC-4400", text(step2, R.id.accountStep2));
        // Taps the first promotion card; the step-three screen is opened from the intent that step
        // two then starts.
        tapRow(step2.findViewById(R.id.recyclePromotion), 0, R.id.cardPromotion);
        Activity step3 = Screens.open(Screens.nextStarted(step2));
        step3.findViewById(R.id.details_step).performClick();
        // Pressing details before choosing a duration must give the NoSelectedDuration toast.
        assertEquals(menu.getString(R.string.NoSelectedDuration), ShadowToast.getTextOfLatestToast());
        ((Spinner) step3.findViewById(R.id.spiner_speed)).setSelection(1);
        ((Spinner) step3.findViewById(R.id.spiner_limit)).setSelection(1);
        ((Spinner) step3.findViewById(R.id.spiner_duration)).setSelection(2);
        // With speed 1, limit 1 and duration 2 selected, the pay screen shows a bill of 450 and a
        // total of 455.
        Activity payScreen = tap(step3, R.id.details_step);
        assertEquals("450", text(payScreen, R.id.bill_amount));
        assertEquals("455", text(payScreen, R.id.total_amount));
        String receipt = pay(payScreen, R.id.payUpDown, "34");
        // 1500 − 455 = 1045.
        assertEquals(1045, backend.credit("1001"), 0.001);
        // The phone is printed as code and number joined by a dash, and the client name appears
        // with its characters reversed.
        assertTrue(receipt, receipt.contains(" رقم التليفون : 2-24440000") && receipt.contains(new StringBuilder("Laila Samir").reverse()));
    }

    private Activity withoutService(int entry, String gov, String number) throws Exception {
        // Starts from its own signed-in home and opens the bills-without-service category instead
        // of the menu field.
        Bills_without_service_category category = Screens.fromHome(Screens.signedIn(), R.string.bills_without_service);
        Activity inquiry = tap(category, entry);
        type(inquiry, R.id.code_gov_bill_without, gov);
        type(inquiry, R.id.phone_land_bill_without, number);
        // Returns the screen reached after the enquiry tap; callers wait for its totals.
        return tap(inquiry, R.id.enquiry_land_bill_without);
    }

    @Test
    public void teDataRenewalWithoutServiceIsPaid() throws Exception {
        Activity bill = withoutService(R.id.tedata_without_service, "2", "26001122");
        Screens.waitFor(() -> text(bill, R.id.without_service_total_amount).equals("184.0"));
        assertEquals("Fast Net Center", text(bill, R.id.without_service_client_name));
        String receipt = pay(bill, R.id.paybill_without, "15");
        // 1500 − 184 = 1316; the receipt holds the client name reversed.
        assertEquals(1316, backend.credit("1001"), 0.001);
        assertTrue(receipt, receipt.contains(new StringBuilder("Fast Net Center").reverse()) && receipt.contains(" اجمالي التكلفة : 184.0"));
    }

    @Test
    public void etisalatMobileBillWithoutServiceIsPaid() throws Exception {
        // A mobile number is inquired with an empty governorate code.
        Activity bill = withoutService(R.id.etisalat_mobile_without_service, "", "01112223334");
        Screens.waitFor(() -> text(bill, R.id.without_service_total_amount).equals("62.0"));
        String receipt = pay(bill, R.id.paybill_without, "15");
        // 1500 − 62 = 1438.
        assertEquals(1438, backend.credit("1001"), 0.001);
        assertTrue(receipt, receipt.contains("01112223334"));
    }

    @Test
    public void inquiryErrorsAreShown() throws Exception {
        // An empty number is refused with fill_all_f before any bill screen opens.
        Activity inquiry = inquire(R.id.link, "2", "");
        inquiry.findViewById(R.id.show_res).performClick();
        assertEquals(menu.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        type(inquiry, R.id.tel_num, "20000000");
        inquiry.findViewById(R.id.show_res).performClick();
        // A filled number with no invoice gets the server's message as a toast.
        Screens.waitFor(() -> "No Invoice For This Number".equals(ShadowToast.getTextOfLatestToast()));

        Activity etisalat = inquire(R.id.etisalat, "2", "20000000");
        etisalat.findViewById(R.id.show_res).performClick();
        Screens.waitFor(() -> "No Invoice For This Number".equals(ShadowToast.getTextOfLatestToast()));
        // both screens' credit refreshes are back too, so neither answer reaches the next test
        Screens.waitFor(() -> text(inquiry, R.id.creditUser_I).equals("1500.0") && text(etisalat, R.id.creditUser_I).equals("1500.0"));
    }

    @Test
    public void expiredSecretKeySendsTheAgentToLogin() throws Exception {
        Activity inquiry = inquire(R.id.newWe, "2", "29990000");
        // The key is expired after the form is filled, so the expiry is met on the inquiry itself.
        backend.expireSecretKey("1001");
        Activity login = tap(inquiry, R.id.show_res);
        assertTrue(login instanceof Login);
        // After the move to Login the stored "usertoken" preference must be "x".
        assertEquals("x", inquiry.getSharedPreferences("userinfo", 0).getString("usertoken", ""));
    }

    @Test
    public void creditTooLowHidesPay() throws Exception {
        Activity inquiry = tap(menu, R.id.disOrangeDsl);
        type(inquiry, R.id.govern_code, "2");
        type(inquiry, R.id.tel_num, "25557777");
        // 1600 is more than the 1500 credit, so the bill screen must keep its pay button hidden.
        type(inquiry, R.id.amountOrange, "1600");
        assertFalse(shown(tap(inquiry, R.id.show_res), R.id.paybill));
    }
}
