package com.quariro.amany.target.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.OnlinePayment.CategoryOnlinePayment;
import com.quariro.amany.target.activities.OnlinePayment.EnquiryOnlinePayment;
import com.quariro.amany.target.activities.OnlinePayment.PaymentOnlinePayment;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.printer_type2.Printer;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J44, J45: online services paid by reference, and products or vouchers bought from a list. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentTest {

    Home home;
    Backend backend;

    @Before
    public void setUp() {
        home = Screens.signedIn();
        backend = Backend.start();
        Printer.getInstance().clear();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void payOnlineServiceByReference() throws Exception {
        CategoryOnlinePayment menu = Screens.fromHome(home, R.string.home_onlinePayment);
        menu.findViewById(R.id.vezeta).performClick();
        EnquiryOnlinePayment enquiry = Screens.open(shadowOf(menu).getNextStartedActivity());
        ((EditText) enquiry.findViewById(R.id.txtNum)).setText("01012345678");
        enquiry.findViewById(R.id.show_res).performClick();

        PaymentOnlinePayment pay = Screens.open(Screens.nextStarted(enquiry));
        assertEquals("250", text(pay, R.id.amount));
        assertEquals("253", text(pay, R.id.total));
        assertEquals("Ahmed Samir", text(pay, R.id.name));
        pay.findViewById(R.id.pay_online).performClick();

        Intent result = Screens.nextStarted(pay);
        assertEquals(Result.class.getName(), result.getComponent().getClassName());
        assertEquals("237", result.getStringExtra("keyR"));
        assertEquals(1500 - 253, backend.credit("1001"), 0.001);
        System.out.println(Printer.getInstance().printed());
        assertTrue(Printer.getInstance().printed().contains(" رقم العملية : 100001"));
    }
}
