/*
 * Drives the online-payment screens end to end under Robolectric, from the home screen's
 * online-payment menu through enquiry, payment and the result screen, against the in-memory
 * backend and the shared printer log. Each test checks the amounts shown, the agent's credit that
 * the backend reports afterwards and the receipt lines printed. The assertions take 1500 as agent
 * 1001's starting credit, so a paid total of 253 leaves 1247 and one of 203 leaves 1297. The error
 * tests check the toast or the next screen instead, and that no credit moved.
 */
package com.quariro.amany.target.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.OnlinePayment.CategoryListOnlinePayment;
import com.quariro.amany.target.activities.OnlinePayment.CategoryOnlinePayment;
import com.quariro.amany.target.activities.OnlinePayment.EnquiryListOnlinePayment;
import com.quariro.amany.target.activities.OnlinePayment.EnquiryOnlinePayment;
import com.quariro.amany.target.activities.OnlinePayment.PaymentListOnlinePayment;
import com.quariro.amany.target.activities.OnlinePayment.PaymentOnlinePayment;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.printer_type2.Printer;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Online services paid by reference, and vouchers bought from a service's list. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentTest {

    Home home;
    Backend backend;

    @Before
    public void setUp() {
        // A signed-in home is the starting point of every flow, and the printer log is emptied so
        // receipt checks see only this test's lines.
        home = Screens.signedIn();
        backend = Backend.start();
        Printer.getInstance().clear();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Hands the lookup to Screens.row, which may wait for the list to fill, hence the
     * InterruptedException.
     */
    static View row(RecyclerView list, int position) throws InterruptedException {
        return Screens.row(list, position);
    }

    /**
     * Opens the online-payment menu, clicks the service's tile, types the number and presses show.
     * It returns the enquiry screen without waiting, so callers fetch the next started intent
     * themselves.
     */
    private EnquiryOnlinePayment enquiry(int service, String number) throws Exception {
        CategoryOnlinePayment menu = Screens.fromHome(home, R.string.home_onlinePayment);
        menu.findViewById(service).performClick();
        EnquiryOnlinePayment enquiry = Screens.open(shadowOf(menu).getNextStartedActivity());
        ((EditText) enquiry.findViewById(R.id.txtNum)).setText(number);
        enquiry.findViewById(R.id.show_res).performClick();
        return enquiry;
    }

    @Test
    public void payOnlineServiceByReference() throws Exception {
        PaymentOnlinePayment pay = Screens.open(Screens.nextStarted(enquiry(R.id.vezeta, "01012345678")));
        assertEquals("250", text(pay, R.id.amount));
        // 250 quoted plus 3 in costs gives the 253 total that is charged below.
        assertEquals("253", text(pay, R.id.total));
        assertEquals("Ahmed Samir", text(pay, R.id.name));
        pay.findViewById(R.id.pay_online).performClick();

        Intent result = Screens.nextStarted(pay);
        assertEquals(Result.class.getName(), result.getComponent().getClassName());
        assertEquals("237", result.getStringExtra("keyR"));
        // the paid form is closed, so back cannot offer the bill again
        assertTrue(pay.isFinishing());
        assertEquals(1500 - 253, backend.credit("1001"), 0.001);
        List<String> receipt = Printer.getInstance().printed();
        assertTrue(receipt.contains(" رقم التليفون : 01012345678"));
        assertTrue(receipt.contains(" اجمالي التكلفة : 253"));
        assertTrue(receipt.contains(" رقم العملية : 100001"));
    }

    @Test
    public void aBillPaidWhileTheScreenStaysIsNotOfferedAgain() throws Exception {
        // With the printer type stored as bluetooth, the form is expected to remain and hide its
        // pay button after the paid-done toast rather than move to the result screen.
        home.getSharedPreferences("printer_shared", 0).edit().putString("printerType", "bluetooth").apply();
        PaymentOnlinePayment pay = Screens.open(Screens.nextStarted(enquiry(R.id.vezeta, "01012345678")));
        pay.findViewById(R.id.pay_online).performClick();
        // The payment answer arrives asynchronously, so the test polls for the toast before
        // checking the button.
        Screens.waitFor(() -> home.getString(R.string.paiddone).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pay.findViewById(R.id.pay_online).getVisibility());
        assertEquals(1500 - 253, backend.credit("1001"), 0.001);
    }

    @Test
    public void buyVoucherFromListPrintsCodeAndSerial() throws Exception {
        CategoryOnlinePayment menu = Screens.fromHome(home, R.string.home_onlinePayment);
        menu.findViewById(R.id.sony).performClick();
        CategoryListOnlinePayment list = Screens.open(shadowOf(menu).getNextStartedActivity());
        // Row 0 of the service's list is the 200 EGP voucher whose button starts the list enquiry.
        View product = row(list.findViewById(R.id.recycleServices), 0);
        assertEquals("Sony 200 EGP", ((TextView) product.findViewById(R.id.servieProviderName)).getText().toString());
        product.findViewById(R.id.cardDon).performClick();

        EnquiryListOnlinePayment enquiry = Screens.open(shadowOf(list).getNextStartedActivity());
        ((EditText) enquiry.findViewById(R.id.txtNum)).setText("01011122233");
        enquiry.findViewById(R.id.show_res).performClick();
        PaymentListOnlinePayment pay = Screens.open(Screens.nextStarted(enquiry));
        assertEquals("200", text(pay, R.id.amount));
        // 200 plus 3 in costs gives 203, and the credit drops by that total.
        assertEquals("203", text(pay, R.id.total));
        pay.findViewById(R.id.pay_online).performClick();

        Intent result = Screens.nextStarted(pay);
        assertEquals("365", result.getStringExtra("keyR"));
        assertEquals(1500 - 203, backend.credit("1001"), 0.001);
        List<String> receipt = Printer.getInstance().printed();
        // The voucher code and its serial number appear on the receipt as separate lines, next to
        // the same operation number as the bill receipt.
        assertTrue(receipt.contains("5831-2207-9946-0415"));
        assertTrue(receipt.contains("رقم المسلسل : SN365000101"));
        assertTrue(receipt.contains(" رقم العملية : 100001"));
    }

    @Test
    public void emptyOrUnknownNumberGetsItsMessage() throws Exception {
        EnquiryOnlinePayment enquiry = enquiry(R.id.fawryPay, "");
        // An empty number is refused on the screen itself, so the toast is already there with no
        // wait.
        assertEquals(enquiry.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        ((EditText) enquiry.findViewById(R.id.txtNum)).setText("5500000");
        enquiry.findViewById(R.id.show_res).performClick();
        // An unknown number is sent to the backend, and its message only shows once the answer
        // comes back.
        Screens.waitFor(() -> "No Invoice For This Number".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(enquiry).getNextStartedActivity());
    }

    @Test
    public void creditTooLowHidesPay() throws Exception {
        CategoryOnlinePayment menu = Screens.fromHome(home, R.string.home_onlinePayment);
        menu.findViewById(R.id.valU).performClick();
        EnquiryOnlinePayment enquiry = Screens.open(shadowOf(menu).getNextStartedActivity());
        // This service asks for a national ID as well, so its field is visible and is filled
        // before show.
        assertEquals(View.VISIBLE, enquiry.findViewById(R.id.layoutNationalID).getVisibility());
        ((EditText) enquiry.findViewById(R.id.txtNum)).setText("01055500011");
        ((EditText) enquiry.findViewById(R.id.nationalID)).setText("29001011234567");
        enquiry.findViewById(R.id.show_res).performClick();

        PaymentOnlinePayment pay = Screens.open(Screens.nextStarted(enquiry));
        assertEquals("1655", text(pay, R.id.total));
        // A total of 1655 is above the 1500 credit, so the pay button is hidden instead of
        // offered.
        assertEquals(View.GONE, pay.findViewById(R.id.pay_online).getVisibility());
    }

    @Test
    public void expiredSecretKeySendsAgentToLogin() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putString("usertoken", "expired").apply();
        // A stored token the backend refuses makes the enquiry start Login instead of a payment
        // form.
        Intent next = Screens.nextStarted(enquiry(R.id.linx, "LX-2041"));
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // The refused token is overwritten with "x", and no credit is taken.
        assertEquals("x", RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).getString("usertoken", ""));
        assertEquals(1500, backend.credit("1001"), 0.001);
    }
}
