/*
 * Checks ordering a new SIM line from Home: choosing an operator, picking a free number, filling
 * in the customer fields, confirming the quote, and the credit charged. Each test starts from a
 * signed-in Home against the backend. After a line is sold, the same operator offers one number
 * fewer. An operator with no free numbers shows a toast and hides the order card.
 */
package com.quariro.amany.target.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Order a new SIM line for a customer. */
@RunWith(RobolectricTestRunner.class)
public class BuyLinesTest {

    Home home;
    Backend backend;

    @Before
    public void setUp() {
        home = Screens.signedIn();
        backend = Backend.start();
    }

    /**
     * Opens the buy-lines screen from Home, then taps the operator card and returns the activity
     * that tap starts.
     */
    private Activity lines(int company) throws Exception {
        return TopUpTest.tap(Screens.fromHome(home, R.string.home_buyLines), company);
    }

    @Test
    public void orderVodafoneLine() throws Exception {
        Activity lines = lines(R.id.card_vod);
        Spinner numbers = lines.findViewById(R.id.spinnerLines);
        // The numbers arrive after a backend call, so the test waits until the spinner has an
        // adapter.
        Screens.waitFor(() -> numbers.getAdapter() != null);
        numbers.setSelection(1);
        lines.findViewById(R.id.btnReqLine).performClick();
        // The toast is already shown when performClick returns, because the empty fields are
        // caught before any request.
        assertEquals(home.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        ((EditText) lines.findViewById(R.id.clientName)).setText("Hany Adel");
        ((EditText) lines.findViewById(R.id.nationalID)).setText("29001011234567");
        ((EditText) lines.findViewById(R.id.serial)).setText("8920011223344");
        lines.findViewById(R.id.btnReqLine).performClick();
        // The quote total is 55, so the credit falls from 1500 to 1445.
        TopUpTest.confirmQuote("55");
        assertEquals(Home.class.getName(), Screens.nextStarted(lines).getComponent().getClassName());
        assertEquals(home.getString(R.string.paiddone), ShadowToast.getTextOfLatestToast());
        assertEquals(1445, backend.credit("1001"), 0.001);

        // the number sold is no longer offered
        Activity again = lines(R.id.card_vod);
        Spinner left = again.findViewById(R.id.spinnerLines);
        Screens.waitFor(() -> left.getAdapter() != null);
        // Only one number is left, "01055500011", which shows the number just sold is no longer
        // offered.
        assertEquals(1, left.getAdapter().getCount());
        assertEquals("01055500011", left.getAdapter().getItem(0));
    }

    @Test
    public void noFreeNumbers() throws Exception {
        Activity lines = lines(R.id.card_etislat);
        Screens.waitFor(() -> home.getString(R.string.noLines).equals(ShadowToast.getTextOfLatestToast()));
        // The toast alone does not prove the card is hidden, so this checks it separately.
        assertFalse(lines.findViewById(R.id.cardLines).isShown());
    }
}
