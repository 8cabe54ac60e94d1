/*
 * Robolectric tests that fill each donation form, read the total from the fee dialog, pay it, and
 * check the agent's credit and the printed receipt lines. Further tests cover failing payments,
 * the back arrow and Bluetooth printing. The four quote helpers stop with the fee dialog up, and
 * payAndCheck then pays through Forms and compares the credit with 1500 minus the total. setUp
 * clears the Printer and opens Donations; the loop tests instead open a fresh Donations screen for
 * each pass from their own Home. The charity-list tests reach Donations2Enquiry through a
 * RecyclerView, and one of them changes backend data before the list loads.
 */
package com.quariro.amany.target.government;

import static com.quariro.amany.target.Screens.failedWithoutWaitDialog;
import static com.quariro.amany.target.government.Forms.feeDialog;
import static com.quariro.amany.target.government.Forms.idle;
import static com.quariro.amany.target.government.Forms.pay;
import static com.quariro.amany.target.government.Forms.tap;
import static com.quariro.amany.target.government.Forms.tapBackArrow;
import static com.quariro.amany.target.government.Forms.total;
import static com.quariro.amany.target.government.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Donation.Donations;
import com.quariro.amany.target.activities.Donation.Donations2;
import com.quariro.amany.target.activities.Donation.Donations2Enquiry;
import com.quariro.amany.target.printer_type2.Printer;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.Consumer;

/** Donations through the Donations menu and through the charity list. */
@RunWith(RobolectricTestRunner.class)
public class DonationsTest {

    /**
     * Opened in setUp for the single-flow tests; the loop tests do not use it.
     */
    Donations donations;

    @Before
    public void setUp() throws Exception {
        Printer.getInstance().clear();
        donations = Screens.fromHome(Screens.signedIn(), R.string.home_donations);
    }

    // Pays the quote and checks the total, the credit deducted and the receipt's lines.
    void payAndCheck(String total, String... lines) throws Exception {
        // The total is parsed as a double for the credit check, so "202" gives 1500 - 202 = 1298.
        // The lines are matched as whole entries by List.contains, so each expected line needs its
        // exact leading spaces.
        Dialog fees = feeDialog();
        assertEquals(total, total(fees));
        List<String> receipt = pay(fees);
        assertEquals(1500 - Double.parseDouble(total), Backend.start().credit("1001"), 0.001);
        for (String line : lines) assertTrue(receipt.toString(), receipt.contains(line));
    }

    static void foodBankQuote(Donations donations) {
        tap(donations, R.id.don_food_bank);
        ((Spinner) donations.findViewById(R.id.spinner_food_bank)).setSelection(6);
        // Running the main looper's queued work here lets the spinner selection be handled before
        // the amount and contact fields are typed.
        idle();
        // An amount of 200 is quoted as 202 in foodBank.
        type(donations, R.id.valueOf_donations_foodBank, "200", R.id.name_in_foodbank, "Samir Adel",
                R.id.phone_in_foodBank, "01001234567");
        tap(donations, R.id.enquiry_food_bank);
    }

    static void tahyaMisrQuote(Donations donations) {
        tap(donations, R.id.don_live_egypt);
        ((Spinner) donations.findViewById(R.id.spinner_egypt)).setSelection(2);
        idle();
        // An amount of 100 is quoted as 102 in tahyaMisr.
        type(donations, R.id.eg_name, "Samir Adel", R.id.eg_phnum, "01001234567", R.id.eg_val, "100");
        tap(donations, R.id.eg_pay);
    }

    static void beitZakahQuote(Donations donations) {
        tap(donations, R.id.don_beit_zakah);
        // An amount of 300 is quoted as 302 in beitZakah.
        type(donations, R.id.value_beitZakah, "300", R.id.phone_num_beitZakah, "01001234567", R.id.beit_name, "Samir Adel");
        tap(donations, R.id.pay_beitZakah);
    }

    static void charityQuote(Donations donations) {
        tap(donations, R.id.don_180);
        ((Spinner) donations.findViewById(R.id.spinnerDonationType)).setSelection(1);
        idle();
        // An amount of 50 is quoted as 51 in charityWithSubTypes.
        type(donations, R.id.DonationValue, "50", R.id.userPhone, "01001234567");
        tap(donations, R.id.donation_inq);
    }

    @Test
    public void foodBank() throws Exception {
        foodBankQuote(donations);
        payAndCheck("202", "  تبرعات بنك الطعام المصرى", " قيمة التبرع : 202", " رقم التليفون : 01001234567");
    }

    @Test
    public void tahyaMisr() throws Exception {
        tahyaMisrQuote(donations);
        payAndCheck("102", "  مشروع علاج فيروس سي", " قيمة التبرع : 102");
    }

    @Test
    public void beitZakah() throws Exception {
        beitZakahQuote(donations);
        payAndCheck("302", " قيمة التبرع : 302");
    }

    @Test
    public void bluetoothReceiptsFreeTheScreen() throws Exception {
        Home home = Screens.signedIn();
        // All four quote helpers run here, including charityQuote, which the failure loop below
        // leaves out.
        List<Consumer<Donations>> quotes = List.of(DonationsTest::foodBankQuote, DonationsTest::tahyaMisrQuote,
                DonationsTest::beitZakahQuote, DonationsTest::charityQuote);
        ByteArrayOutputStream received = Screens.bluetoothPrinter();
        for (Consumer<Donations> quote : quotes) {
            // Both dialog shadows are reset on each pass, so feeDialog cannot return the previous
            // pass's fee dialog as the latest one.
            ShadowDialog.reset();
            ShadowAlertDialog.reset();
            // The byte count before this pass, so the wait below ends only when this pass's
            // receipt reaches the stream.
            int before = received.size();
            Donations screen = Screens.fromHome(home, R.string.home_donations);
            quote.accept(screen);
            // Pay is tapped directly instead of through Forms.pay, which would wait on Printer.
            // Screens.pickBluetoothPrinter then chooses the printer whose output is collected in
            // received.
            feeDialog().findViewById(R.id.passport_send).performClick();
            Screens.pickBluetoothPrinter();
            Screens.waitFor(() -> received.size() > before);
            // Once the bytes arrive, no wait dialog may remain on the screen.
            Screens.assertNoWaitDialog();
        }
    }

    @Test
    public void theBackArrowReturnsToTheList() throws Exception {
        tap(donations, R.id.don_food_bank);
        // tapBackArrow clicks the ImageButton children of the toolbar, where Toolbar keeps its
        // navigation button. Afterwards the form's toolbar is gone and the list entry is shown
        // again.
        tapBackArrow(donations, R.id.toolbar_foodBank);
        assertNull(donations.findViewById(R.id.toolbar_foodBank));
        assertTrue(donations.findViewById(R.id.don_food_bank).isShown());
    }

    @Test
    public void failedPaymentLeavesNoWaitDialog() throws Exception {
        Home home = Screens.signedIn();
        // Payments under this path are set to fail. Each of the three quotes goes through the
        // failing payment, and failedWithoutWaitDialog checks the screen it leaves.
        Backend.start().fail("/api/PaymentMobServices/Donations/");
        List<Consumer<Donations>> quotes = List.of(DonationsTest::foodBankQuote, DonationsTest::tahyaMisrQuote,
                DonationsTest::beitZakahQuote);
        for (Consumer<Donations> quote : quotes) {
            Donations screen = Screens.fromHome(home, R.string.home_donations);
            quote.accept(screen);
            feeDialog().findViewById(R.id.passport_send).performClick();
            failedWithoutWaitDialog(screen);
            // The toast is reset so the next pass reads its own toast, not this one's.
            ShadowToast.reset();
        }
    }

    @Test
    public void charityWithSubTypes() throws Exception {
        charityQuote(donations);
        // The title line comes from the menu_don_180 string with two leading spaces; 50 is quoted
        // as 51.
        payAndCheck("51", "  " + donations.getString(R.string.menu_don_180), " قيمة التبرع : 51");
    }

    // The first charity of the list, its causes loaded and the amount and phone typed.
    static Donations2Enquiry firstCharity(Home home) throws Exception {
        Donations2 list = Screens.fromHome(home, R.string.home_donations2);
        RecyclerView charities = list.findViewById(R.id.recycleDonation2);
        // The wait lasts until both charities are listed. The measure and layout calls give the
        // RecyclerView a size so it binds view holders; without them
        // findViewHolderForAdapterPosition(0) returns null.
        Screens.waitFor(() -> charities.getAdapter() != null && charities.getAdapter().getItemCount() == 2);
        charities.measure(0, 0);
        charities.layout(0, 0, 1080, 1920);
        charities.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardDon).performClick();
        Donations2Enquiry enquiry = Screens.open(shadowOf(list).getNextStartedActivity());
        Spinner causes = enquiry.findViewById(R.id.spinnerDonationType);
        // The causes load after the screen opens, so typing and spinner use wait until the spinner
        // has an adapter.
        Screens.waitFor(() -> causes.getAdapter() != null);
        type(enquiry, R.id.DonationValue, "80", R.id.userPhone, "01001234567");
        return enquiry;
    }

    @Test
    public void charityWithNoCausesAsksForThemAll() throws Exception {
        Home home = Screens.signedIn();
        // The first charity's causes are emptied before firstCharity loads the list. The enquiry
        // then has no cause to choose, and the inquiry tap raises fill_all_f.
        Backend.start().data("government").getAsJsonArray("charities").get(0).getAsJsonObject().add("causes", new JsonArray());
        Donations2Enquiry enquiry = firstCharity(home);
        enquiry.findViewById(R.id.donation_inq).performClick();
        assertEquals(enquiry.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void charityFromTheList() throws Exception {
        Donations2Enquiry enquiry = firstCharity(Screens.signedIn());
        Spinner causes = enquiry.findViewById(R.id.spinnerDonationType);
        // There are two causes, and index 1 gives the receipt title "  Orphans". 80 is quoted as
        // 83, leaving 1500 - 83 = 1417.
        assertEquals(2, causes.getAdapter().getCount());
        causes.setSelection(1);
        tap(enquiry, R.id.donation_inq);
        payAndCheck("83", "  Orphans", " قيمة التبرع : 83");
    }
}
