/*
 * Robolectric tests for a government fee found by account number and for a broker ad, each paid
 * through the shared fee dialog and checked against agent "1001"'s credit and the receipt lines.
 * The other tests drive the rules around these payments: failing backend paths, a quote above the
 * 1500 credit, a token that is expired or expires mid-payment, an unknown account, and empty
 * input. feeScreen and adQuote stop right after the quote is asked for, so each test chooses what
 * to check next, whether the fee dialog or a toast. assertLogin checks Login redirects and also
 * expects the stored token to read "x" afterwards.
 */
package com.quariro.amany.target.government;

import static com.quariro.amany.target.Screens.failedWithoutWaitDialog;
import static com.quariro.amany.target.government.Forms.feeDialog;
import static com.quariro.amany.target.government.Forms.pay;
import static com.quariro.amany.target.government.Forms.tap;
import static com.quariro.amany.target.government.Forms.total;
import static com.quariro.amany.target.government.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Advertisment.Broker;
import com.quariro.amany.target.activities.Advertisment.Broker_announcement;
import com.quariro.amany.target.activities.AdministrativeServices.PaymentGovernmentServices;
import com.quariro.amany.target.activities.AdministrativeServices.administrative_services;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.printer_type2.Printer;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A government fee by account number, an Al-Waseet ad, and the rules these jobs rest on: credit
 * too low, an expired SecretKey, an unknown account, an empty field.
 */
@RunWith(RobolectricTestRunner.class)
public class GovernmentFeesTest {

    Home home;

    @Before
    public void setUp() {
        // The Printer is cleared before signing in, so Forms.pay waits for this test's receipt
        // instead of returning at once on leftover lines.
        Printer.getInstance().clear();
        home = Screens.signedIn();
    }

    // The fee screen once its service types are listed, with the second type chosen.
    PaymentGovernmentServices feeScreen(String account) throws Exception {
        PaymentGovernmentServices screen = Screens.fromHome(home, R.string.home_governmentFees);
        Spinner types = screen.findViewById(R.id.spinnerServiceType);
        // The test waits for exactly two service types before choosing index 1, since a selection
        // made before the adapter is set has nothing to select.
        Screens.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        types.setSelection(1);
        type(screen, R.id.accNum, account);
        // The fee dialog is not awaited here, because some callers expect a toast or a failure
        // instead.
        tap(screen, R.id.enquiry);
        return screen;
    }

    @Test
    public void governmentFeeByAccountNumber() throws Exception {
        PaymentGovernmentServices screen = feeScreen("22001155");
        Dialog fees = feeDialog();
        // The quote is 243 for a bill of 240 on the receipt, leaving 1500 - 243 = 1257.
        assertEquals("243", total(fees));
        List<String> receipt = pay(fees);
        assertEquals(1500 - 243, Backend.start().credit("1001"), 0.001);
        assertTrue(receipt.toString(), receipt.contains("         Real-estate tax"));
        assertTrue(receipt.toString(), receipt.contains(" قيمة الفاتورة : 240"));
        // After the payment, the next started intent carries keyR "369".
        Intent result = Screens.nextStarted(screen);
        assertEquals("369", result.getStringExtra("keyR"));
    }

    // The ad form filled and its quote asked for.
    Broker_announcement adQuote() throws Exception {
        Broker broker = Screens.fromHome(home, R.string.home_broker);
        tap(broker, R.id.announcement);
        Broker_announcement ad = Screens.open(shadowOf(broker).getNextStartedActivity());
        // The ten ad fields are typed as id and text pairs. Their amount of 150 is quoted as 154
        // below, leaving 1500 - 154 = 1346.
        type(ad, R.id.name_in_broker_announcments, "Samir Adel", R.id.national_id_broker_announcements, "28001011234567",
                R.id.linetype_broker_announcment, "Mobile", R.id.number_broker_announcment, "3",
                R.id.notes_broker_announcment, "Front page", R.id.subject_broker_announcment, "Flat for rent",
                R.id.advertisingformat_broker_announcment, "Flat for rent in Smouha", R.id.mob_num_broker_announcment, "01001234567",
                R.id.value_broker_announcment, "150", R.id.address_broker_announcements, "Alexandria");
        tap(ad, R.id.pay_broker_announcment);
        return ad;
    }

    @Test
    public void classifiedAd() throws Exception {
        adQuote();
        Dialog fees = feeDialog();
        assertEquals("154", total(fees));
        List<String> receipt = pay(fees);
        assertEquals(1500 - 154, Backend.start().credit("1001"), 0.001);
        assertTrue(receipt.toString(), receipt.contains("اسم العميل           Samir Adel"));
        assertTrue(receipt.toString(), receipt.contains("اجمالي التكلفة                 154"));
    }

    @Test
    public void failedRequestsLeaveNoWaitDialog() throws Exception {
        // This prefix covers the ad payment and the national-id payment below.
        Backend.start().fail("/api/PaymentMobServices/");
        Broker_announcement ad = adQuote();
        feeDialog().findViewById(R.id.passport_send).performClick();
        failedWithoutWaitDialog(ad);

        // The toast is reset between the parts so each failedWithoutWaitDialog reads the toast
        // from its own request.
        ShadowToast.reset();
        administrative_services services = Screens.fromHome(home, R.string.administrative_services);
        tap(services, R.id.adm_national_id);
        type(services, R.id.name_in_national, "Samir Adel", R.id.nationalID_in_national, "28001011234567",
                R.id.clientNum_in_national, "01001234567");
        tap(services, R.id.done_national);
        feeDialog().findViewById(R.id.passport_send).performClick();
        failedWithoutWaitDialog(services);

        ShadowToast.reset();
        Backend.start().fail("/api/PaymentMobServices/Extractsuccessstatement");
        services = Screens.fromHome(home, R.string.administrative_services);
        tap(services, R.id.adm_extract_success);
        type(services, R.id.name_inextract, "Mona Adel", R.id.qualifaction_in_extract, "Secondary",
                R.id.schoolName_in_extract, "El Nasr", R.id.sitting_in_extract, "55123", R.id.report_in_extract, "Grades",
                R.id.org_in_extrct, "University", R.id.userAddress_in_extract, "Cairo");
        tap(services, R.id.done_extract);
        feeDialog().findViewById(R.id.passport_send).performClick();
        failedWithoutWaitDialog(services);

        ShadowToast.reset();
        // This time the enquiry itself fails, so the failure comes at the quote and no fee dialog
        // is shown; feeScreen returns without waiting for one.
        Backend.start().fail("/api/v2/InqueryMobServices/GetInvoce");
        failedWithoutWaitDialog(feeScreen("22001155"));
    }

    @Test
    public void creditTooLowHidesPay() throws Exception {
        feeScreen("22009988");
        Dialog fees = feeDialog();
        // Account 22009988 is quoted 1803, more than the 1500 credit, so the pay button is GONE
        // and nothing can be sent.
        assertEquals("1803", total(fees));
        assertEquals(View.GONE, fees.findViewById(R.id.passport_send).getVisibility());
    }

    @Test
    public void expiredSecretKeySendsTheAgentToLogin() throws Exception {
        // The same token setup as in FinancialTest. Here the redirect comes at the national-id
        // quote, before any fee dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("usertoken", "expired").apply();
        administrative_services services = Screens.fromHome(home, R.string.administrative_services);
        tap(services, R.id.adm_national_id);
        type(services, R.id.name_in_national, "Samir Adel", R.id.nationalID_in_national, "28001011234567",
                R.id.clientNum_in_national, "01001234567");
        tap(services, R.id.done_national);
        assertLogin(services);
    }

    @Test
    public void paymentAfterTheSessionExpiredSendsTheAgentToLogin() throws Exception {
        administrative_services services = Screens.fromHome(home, R.string.administrative_services);
        tap(services, R.id.adm_passport);
        type(services, R.id.name_in_passport, "Samir Adel", R.id.national_id_passport, "28001011234567",
                R.id.profession_passport, "Engineer");
        tap(services, R.id.done_passport);
        Dialog fees = feeDialog();
        // The key is expired on the backend only after the fee dialog is up. The quote therefore
        // succeeds and the payment is what sends the agent to Login, with the credit kept at 1500.
        Backend.start().expireSecretKey("1001");
        fees.findViewById(R.id.passport_send).performClick();
        assertLogin(services);
        assertEquals(1500, Backend.start().credit("1001"), 0.001);
    }

    static void assertLogin(android.app.Activity screen) throws Exception {
        assertEquals(Login.class.getName(), Screens.nextStarted(screen).getComponent().getClassName());
        // The stored usertoken must read "x"; the "" default makes a missing token fail this
        // check.
        assertEquals("x", RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).getString("usertoken", ""));
    }

    @Test
    public void unknownAccountGetsItsMessage() throws Exception {
        feeScreen("11110000");
        // The test waits until the toast shows this message, then checks that nothing was charged.
        Screens.waitFor(() -> "No Invoice For This Number".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1500, Backend.start().credit("1001"), 0.001);
    }

    @Test
    public void emptyFieldGetsItsMessage() throws Exception {
        PaymentGovernmentServices screen = feeScreen("");
        // An empty account string raises fill_all_f right after the enquiry tap.
        assertEquals(screen.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        // a service with no types listed: there is no type to choose
        Backend.start().data("government").getAsJsonObject("billLists").add("369", new JsonArray());
        // The billLists entry under "369", the key the fee result carried above, is emptied before
        // the screen opens. So the wait is only for an adapter, not for a count, and the enquiry
        // then raises fill_all_f.
        screen = Screens.fromHome(home, R.string.home_governmentFees);
        Spinner types = screen.findViewById(R.id.spinnerServiceType);
        Screens.waitFor(() -> types.getAdapter() != null);
        type(screen, R.id.accNum, "22001155");
        tap(screen, R.id.enquiry);
        assertEquals(screen.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
    }
}
