/*
 * Walks from Home through the channels menu to the beIN Sports inquiry and payment screens and to
 * the signal resend screen. It checks the screens, the toasts, the agent's credit on the backend
 * and the printer's recorded lines. Each test starts signed in, with a newly started backend and
 * an emptied printer. The card number entered picks the answer: 7523100048 has a 455 package,
 * 7523100099 costs 2405, and 7523100000 has no invoice. Agent 1001 starts with 1500, so each
 * payment shows as 1500 minus its total.
 */
package com.quariro.amany.target.online;

import static com.quariro.amany.target.online.OnlinePaymentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Channels.BeinSportInquiry;
import com.quariro.amany.target.activities.Channels.BeinSportPay;
import com.quariro.amany.target.activities.Channels.ChanelCategory;
import com.quariro.amany.target.activities.Channels.SendSignal;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Renew beIN Sports and resend a receiver's activation signal. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    Home home;
    Backend backend;

    @Before
    public void setUp() {
        home = Screens.signedIn();
        backend = Backend.start();
        // Printer has one shared instance that keeps its lines across tests, so it is cleared
        // before each test's receipt checks.
        Printer.getInstance().clear();
    }

    /**
     * Returns the inquiry once its query is clicked. The caller then takes whatever screen that
     * query starts, which depends on the card and on the stored token.
     */
    private BeinSportInquiry beinInquiry(String card) throws Exception {
        ChanelCategory channels = Screens.fromHome(home, R.string.channels);
        channels.findViewById(R.id.beinsport).performClick();
        BeinSportInquiry inquiry = Screens.open(shadowOf(channels).getNextStartedActivity());
        ((EditText) inquiry.findViewById(R.id.phoneNum_Bein)).setText(card);
        inquiry.findViewById(R.id.show_res_Bein).performClick();
        return inquiry;
    }

    @Test
    public void renewBeinSports() throws Exception {
        BeinSportPay pay = Screens.open(Screens.nextStarted(beinInquiry("7523100048")));
        assertEquals("Premium 12 months", text(pay, R.id.programBeinPay));
        assertEquals("455", text(pay, R.id.totalBeinPay));
        pay.findViewById(R.id.payBein).performClick();

        Result result = Screens.open(Screens.nextStarted(pay));
        assertEquals("تم دفع الفاتورة بنجاح", text(result, R.id.result));
        // The 455 total is taken from the starting 1500, leaving 1045.
        assertEquals(1500 - 455, backend.credit("1001"), 0.001);
        List<String> receipt = Printer.getInstance().printed();
        assertTrue(receipt.contains(" الباقة : Premium 12 months"));
        assertTrue(receipt.contains(" اجمالي التكلفة : 455"));
        // A fresh backend numbers its first operation 100001, and this test makes only one.
        assertTrue(receipt.contains(" رقم العملية : 100001"));
        result.findViewById(R.id.exit).performClick();
        assertEquals(ChanelCategory.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resendSignal() throws Exception {
        ChanelCategory channels = Screens.fromHome(home, R.string.channels);
        channels.findViewById(R.id.sendSignal).performClick();
        SendSignal signal = Screens.open(shadowOf(channels).getNextStartedActivity());
        signal.findViewById(R.id.enquirySend).performClick();
        // With the card field empty, the click is answered only by the fill_all_f toast.
        assertEquals(signal.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        ((EditText) signal.findViewById(R.id.cardNumber)).setText("7523100048");
        signal.findViewById(R.id.enquirySend).performClick();
        // The quote dialog opens only after the backend answers, so the test polls until it is
        // showing and its yes button is inflated.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        Dialog quote = ShadowDialog.getLatestDialog();
        // The dialog shows the signal fee, 12, in its passport_totalCost view.
        assertEquals("12", ((TextView) quote.findViewById(R.id.passport_totalCost)).getText().toString());
        quote.findViewById(R.id.yes).performClick();

        Intent next = Screens.nextStarted(signal);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(signal.getString(R.string.paiddone), ShadowToast.getTextOfLatestToast());
        // Paying the 12 quote brings 1500 down to 1488, and unlike the beIN payment this flow
        // prints no receipt.
        assertEquals(1500 - 12, backend.credit("1001"), 0.001);
        assertTrue(Printer.getInstance().printed().isEmpty());
    }

    @Test
    public void creditTooLowHidesPay() throws Exception {
        BeinSportPay pay = Screens.open(Screens.nextStarted(beinInquiry("7523100099")));
        // 2405 is more than the agent's 1500 of credit, so the pay button is hidden.
        assertEquals("2405", text(pay, R.id.totalBeinPay));
        assertEquals(View.GONE, pay.findViewById(R.id.payBein).getVisibility());
    }

    @Test
    public void unknownCardOrExpiredSecretKey() throws Exception {
        BeinSportInquiry inquiry = beinInquiry("7523100000");
        Screens.waitFor(() -> "No Invoice For This Number".equals(ShadowToast.getTextOfLatestToast()));

        // With usertoken set to expired, the next inquiry, begun again from Home, lands on Login.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putString("usertoken", "expired").apply();
        Intent next = Screens.nextStarted(beinInquiry("7523100048"));
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // The unknown card's inquiry never started another screen: its answer was only the toast.
        assertEquals(null, shadowOf(inquiry).getNextStartedActivity());
    }
}
