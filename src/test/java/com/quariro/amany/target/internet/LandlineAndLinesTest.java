/*
 * Covers landline bills, new landline requests, new internet contracts, gigabyte top-ups and
 * pending proformas, each opened from a signed-in Home by its menu string. Helpers bring a screen
 * to the point a test needs, then Steps.pay returns the receipt text, and Backend reports agent
 * "1001"'s credit, which starts at 1500. Backend is also told to fail or stall named API paths, to
 * check that a failed or timed-out payment leaves the pay button clickable and no wait dialog
 * open. Expiring the secret key must send the agent to Login with nothing charged.
 */
package com.quariro.amany.target.internet;

import static com.quariro.amany.target.internet.Steps.pay;
import static com.quariro.amany.target.internet.Steps.pickPhoto;
import static com.quariro.amany.target.internet.Steps.shown;
import static com.quariro.amany.target.internet.Steps.tap;
import static com.quariro.amany.target.internet.Steps.tapRow;
import static com.quariro.amany.target.internet.Steps.text;
import static com.quariro.amany.target.internet.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Landline bill, new landline, new internet contract, gigabytes, proforma. */
@RunWith(RobolectricTestRunner.class)
public class LandlineAndLinesTest {

    Home home;
    Backend backend;

    @Before
    public void setUp() {
        home = Screens.signedIn();
        backend = Backend.start();
    }

    private Activity landPhone(int entry) throws Exception {
        // Each call opens the landPhone category again from home, then taps the given entry.
        return tap(Screens.fromHome(home, R.string.landPhone), entry);
    }

    private Activity landBill(String number) throws Exception {
        Activity bill = landPhone(R.id.LandPhoneBill);
        type(bill, R.id.code_gov_land_bill, "2");
        type(bill, R.id.phone_land_bill, number);
        // The bill arrives after the enquiry, so the helper waits until bill_landBill is shown
        // before returning.
        bill.findViewById(R.id.enquiry_land_phone_bill).performClick();
        Screens.waitFor(() -> shown(bill, R.id.bill_landBill));
        return bill;
    }

    @Test
    public void landlineBillIsPaid() throws Exception {
        Activity bill = landBill("23456789");
        assertEquals("Mona Adel", text(bill, R.id.txt_userName_landPhone));
        assertEquals("87", text(bill, R.id.totalCost_landPhone));
        String receipt = pay(bill, R.id.pay_bill_land, "3");
        // 1500 − 87 = 1413.
        assertEquals(1413, backend.credit("1001"), 0.001);
        assertTrue(receipt, receipt.contains(" رقم العملية : 100001"));
    }

    @Test
    public void creditTooLowHidesPay() throws Exception {
        // For 29999999 the bill loads but its pay button must stay hidden.
        assertFalse(shown(landBill("29999999"), R.id.pay_bill_land));
    }

    @Test
    public void newLandlineIsRequestedWithTwoPhotos() throws Exception {
        Activity request = landPhone(R.id.newLine);
        type(request, R.id.gov_newLine, "2");
        type(request, R.id.phone_newLine, "23330000");
        // With the name empty the request is refused with fill_all_f.
        request.findViewById(R.id.add_newLine).performClick();
        assertEquals(home.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        type(request, R.id.name_newLine, "Adel Hassan");
        pickPhoto(request, request.findViewById(R.id.upload1));
        request.findViewById(R.id.add_newLine).performClick();
        // With a name but only one photo, the add_twoImage toast must appear.
        assertEquals(home.getString(R.string.add_twoImage), ShadowToast.getTextOfLatestToast());
        pickPhoto(request, request.findViewById(R.id.upload2));
        // The add button itself acts as the pay button here.
        String receipt = pay(request, R.id.add_newLine, "78");
        assertTrue(receipt, receipt.contains("100001"));
        // The request returns a receipt, yet the credit stays at 1500.
        assertEquals(1500, backend.credit("1001"), 0.001);
    }

    @Test
    public void newInternetContractIsSent() throws Exception {
        Activity host = Screens.fromHome(home, R.string.home_addSubscription);
        RecyclerView providers = host.findViewById(R.id.recycle_subscription);
        // The providers list loads later, so the test waits for its adapter before tapping a row.
        Screens.waitFor(() -> providers.getAdapter() != null);
        tapRow(providers, 0, R.id.next);
        // Both checks are needed: findViewById returns null until the speed list is in the view
        // tree, and its adapter is set after that.
        Screens.waitFor(() -> host.findViewById(R.id.recycle_speed) != null
                && ((RecyclerView) host.findViewById(R.id.recycle_speed)).getAdapter() != null);
        // The second speed row gives a price of 350 and, below, a stored package id of "12".
        tapRow(host.findViewById(R.id.recycle_speed), 1, R.id.next_add);
        Screens.waitFor(() -> host.findViewById(R.id.send_new_sub) != null);
        assertEquals("350", text(host, R.id.price_sub));
        type(host, R.id.agent_sub, "Samy Fouad");
        type(host, R.id.owner_sub, "Samy Fouad");
        type(host, R.id.gov_sub, "2");
        type(host, R.id.num_sub, "23331111");
        type(host, R.id.mob_sub, "01000000001");
        type(host, R.id.add_sub, "5 Nile St");
        pickPhoto(host, host.findViewById(R.id.upload1));
        pickPhoto(host, host.findViewById(R.id.upload2));
        host.findViewById(R.id.send_new_sub).performClick();
        Intent next = Screens.nextStarted(host);
        // Sending the contract must start Home and show the done toast.
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(home.getString(R.string.done_add_subscribe), ShadowToast.getTextOfLatestToast());
        // Reads the first contract stored under the backend's "internet" data.
        JsonObject contract = backend.data("internet").getAsJsonArray("contracts").get(0).getAsJsonObject();
        assertEquals("12", contract.get("ServicePackageId").getAsString());
        assertEquals("23331111", contract.get("ServiceMobileNumber").getAsString());
    }

    /** The pay screen of the second package for 02-23334444. */
    private Activity gigabytePayScreen() throws Exception {
        Activity enquiry = Screens.fromHome(home, R.string.home_addGigat);
        ((Spinner) enquiry.findViewById(R.id.spinner_gov_gigat)).setSelection(1);
        type(enquiry, R.id.tel_gigat, "23334444");
        enquiry.findViewById(R.id.choose_chargeType).performClick();
        // btn_gigat appears only once the charge types for the line have loaded.
        Screens.waitFor(() -> shown(enquiry, R.id.btn_gigat));
        ((Spinner) enquiry.findViewById(R.id.spinner_type)).setSelection(1);
        // Choosing type 1 and tapping btn_gigat opens the pay screen for that package.
        return tap(enquiry, R.id.btn_gigat);
    }

    @Test
    public void gigabytesAreAdded() throws Exception {
        Activity payScreen = gigabytePayScreen();
        assertEquals("102", text(payScreen, R.id.total_addGigat));
        String receipt = pay(payScreen, R.id.pay_addGigat, "21");
        // 1500 − 102 = 1398.
        assertEquals(1398, backend.credit("1001"), 0.001);
        assertTrue(receipt, receipt.contains("02-23334444"));
    }

    @Test
    public void governorateWithADigitInItsNameKeepsItsPrefix() throws Exception {
        Activity enquiry = Screens.fromHome(home, R.string.home_addGigat);
        ((Spinner) enquiry.findViewById(R.id.spinner_gov_gigat)).setSelection(12); // 15 - El3sher Men Ramadan
        type(enquiry, R.id.tel_gigat, "3556666");
        enquiry.findViewById(R.id.choose_chargeType).performClick();
        // The test passes only if the charge types load and btn_gigat is shown for this
        // governorate.
        Screens.waitFor(() -> shown(enquiry, R.id.btn_gigat));
    }

    @Test
    public void unknownLineHasNoGigabytePackages() throws Exception {
        Activity enquiry = Screens.fromHome(home, R.string.home_addGigat);
        type(enquiry, R.id.tel_gigat, "20000000");
        enquiry.findViewById(R.id.choose_chargeType).performClick();
        // An unknown line ends with the server's no-data toast.
        Screens.waitFor(() -> "No Data For This Number".equals(ShadowToast.getTextOfLatestToast()));
    }

    private Activity proforma(String number) throws Exception {
        // Fills the proforma form without submitting it, so tests can check refusals first.
        Activity inquiry = Screens.fromHome(home, R.string.home_performa);
        type(inquiry, R.id.gov_performa, "2");
        type(inquiry, R.id.phone_performa, number);
        return inquiry;
    }

    @Test
    public void pendingProformaIsPaid() throws Exception {
        Activity payScreen = tap(proforma("26660000"), R.id.inquiry_performa);
        assertEquals("TE Data 140 GB", text(payScreen, R.id.package_perform));
        assertEquals("405", text(payScreen, R.id.total_perform));
        String receipt = pay(payScreen, R.id.pay_perform, "21");
        // 1500 − 405 = 1095.
        assertEquals(1095, backend.credit("1001"), 0.001);
        assertTrue(receipt, receipt.contains("405"));
    }

    @Test
    public void failedPaymentsCanBeTriedAgain() throws Exception {
        // Both pay screens are reached before any failure is set, so their inquiries still
        // succeed.
        Activity gigabytes = gigabytePayScreen(), proforma = tap(proforma("26660000"), R.id.inquiry_performa);
        backend.fail("/api/PaymentMobServices/PayInvoice");
        backend.fail("/api/DisterMob/PayPendingProforma");
        // Each failed payment must close without a wait dialog and leave its button clickable for
        // another try.
        for (Activity payScreen : new Activity[]{gigabytes, proforma}) {
            // Reset so each screen is checked against its own toast.
            ShadowToast.reset();
            View pay = payScreen.findViewById(payScreen == gigabytes ? R.id.pay_addGigat : R.id.pay_perform);
            pay.performClick();
            Screens.failedWithoutWaitDialog(payScreen);
            assertTrue(pay.isClickable());
        }
        // the payment times out
        backend.reset();
        backend.stall("/api/DisterMob/PayPendingProforma");
        proforma.findViewById(R.id.pay_perform).performClick();
        // The stalled payment must end with the notConnect toast, no wait dialog and a clickable
        // pay button.
        Screens.waitFor(() -> home.getString(R.string.notConnect).equals(ShadowToast.getTextOfLatestToast()));
        Screens.assertNoWaitDialog();
        assertTrue(proforma.findViewById(R.id.pay_perform).isClickable());
    }

    @Test
    public void proformaErrorsAndExpiredSecretKey() throws Exception {
        Activity inquiry = proforma("");
        // An empty number is refused with fill_all_f.
        inquiry.findViewById(R.id.inquiry_performa).performClick();
        assertEquals(home.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        type(inquiry, R.id.phone_performa, "20000000");
        inquiry.findViewById(R.id.inquiry_performa).performClick();
        Screens.waitFor(() -> "No Invoice For This Number".equals(ShadowToast.getTextOfLatestToast()));

        Activity payScreen = tap(proforma("26660000"), R.id.inquiry_performa);
        backend.expireSecretKey("1001");
        // With the key expired, paying opens Login, and the credit stays at 1500.
        assertTrue(tap(payScreen, R.id.pay_perform) instanceof Login);
        assertEquals(1500, backend.credit("1001"), 0.001);
    }
}
