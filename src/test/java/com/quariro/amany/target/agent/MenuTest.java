/*
 * Drives the agent's menu screens end to end through Robolectric: opening and listing support
 * tickets, switching the app language, recording a bank deposit with a receipt photo, and
 * requesting a new service. Each test starts from a freshly signed-in Home and moves through the
 * app by the same drawer or home-card entries a user would tap. It then checks the next started
 * activity, the latest toast or list rows. The shared `type` and `text` helpers fill and read
 * views by id. The nested provider answers content URIs so the deposit form can load a picked
 * photo without a real gallery.
 */
package com.quariro.amany.target.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

/** Tickets, language, bank deposits and their receipts, new services. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The signed-in Home every test navigates from; its shared preferences are the app's, so
     * writing to them changes what later screens read.
     */
    Home home;

    @Before
    public void setUp() {
        // Rebuilt before each test so no navigation, stored token or language choice carries over
        // between tests.
        home = Screens.signedIn();
    }

    /**
     * Fills an EditText by id; the cast throws ClassCastException if the id names any other kind
     * of view.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(View row, int id) {
        // Converted to String because getText returns a CharSequence, which would not equal the
        // String literals the assertions compare against.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Submits a filled ticket and asserts it was accepted: the form must hand back to Home and
     * show the addTicket toast, so both ticket entry points share one success check.
     */
    private void openTicket(Activity form, String title) throws Exception {
        type(form, R.id.title_ticket, title);
        type(form, R.id.details_ticket, "the receipt printer feeds blank paper");
        form.findViewById(R.id.addTicket).performClick();
        assertEquals(Home.class.getName(), Screens.nextStarted(form).getComponent().getClassName());
        assertEquals(home.getString(R.string.addTicket), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketsOpenedAreListed() throws Exception {
        // Submitting the empty form first must only show fill_all_f and start nothing, which is
        // why the same form can still be filled and sent afterwards.
        Activity form = Screens.fromDrawer(home, R.string.nav_openTicket);
        form.findViewById(R.id.addTicket).performClick();
        assertEquals(home.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        openTicket(form, "Printer");
        // Second entry point: the contact-us card on the seller services screen opens the same
        // ticket form, read straight from the seller's next started activity.
        Activity seller = Screens.fromHome(home, R.string.home_sellerServices);
        seller.findViewById(R.id.contactUs).performClick();
        openTicket(Screens.open(shadowOf(seller).getNextStartedActivity()), "Credit");

        Activity period = Screens.fromDrawer(home, R.string.nav_showTicket);
        // The show-tickets entry opens a period form first; its Show button starts the actual
        // ticket list.
        period.findViewById(R.id.Show_det).performClick();
        Activity tickets = Screens.open(Screens.nextStarted(period));
        RecyclerView list = tickets.findViewById(R.id.ticket_rec);
        // Rows follow the order the tickets were opened, and a count of exactly 2 shows that the
        // rejected empty submit added nothing.
        assertEquals("Printer", text(Screens.row(list, 0), R.id.title_ticket));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Credit", text(Screens.row(list, 1), R.id.title_ticket));
    }

    @Test
    public void anExpiredKeyOnATicketSendsToLogin() throws Exception {
        // Replaces the stored key with one the backend rejects; apply() runs before navigating so
        // the form reads the new value.
        home.getSharedPreferences("userinfo", 0).edit().putString("usertoken", "expired").apply();
        Activity form = Screens.fromDrawer(home, R.string.nav_openTicket);
        type(form, R.id.title_ticket, "Printer");
        type(form, R.id.details_ticket, "blank paper");
        form.findViewById(R.id.addTicket).performClick();
        // With the key rejected, the submit leads to Login instead of back to Home.
        assertEquals(Login.class.getName(), Screens.nextStarted(form).getComponent().getClassName());
    }

    @Test
    public void theScreensSpeakTheLanguageChosen() throws Exception {
        Activity screen = Screens.fromDrawer(home, R.string.nav_changeLang);
        ((RadioButton) screen.findViewById(R.id.lang_english)).setChecked(true);
        // Confirming the choice restarts Home, read from the next started intent, so the new
        // screen is built in the chosen language.
        screen.findViewById(R.id.done_chang_lang).performClick();
        Home english = Screens.open(Screens.nextStarted(screen));
        ListView menu = english.findViewById(R.id.nav_home);
        // The drawer's first entry now reads in English, showing that the restarted Home picked up
        // the language.
        assertEquals("Operations report", menu.getAdapter().getItem(0));
        // The choice persists in the "lang" file under "key_lang"; the empty default means a
        // missing key fails this check.
        assertEquals("en", english.getSharedPreferences("lang", 0).getString("key_lang", ""));
    }

    /** The gallery's content provider, handing out the photo of the deposit receipt. */
    public static class Gallery extends ContentProvider {
        /**
         * Holds no data of its own: query and insert return null, and delete and update report 0
         * rows; the photo's bytes come from the stream the test registers on the resolver.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed as image/jpeg whatever its path, so the picked receipt URI
            // resolves as an image.
            return "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aBankDepositIsRecordedAndItsReceiptListed() throws Exception {
        // The upload-receipt drawer entry starts another screen; the form under test is the
        // activity that screen starts.
        Activity form = Screens.open(Screens.nextStarted(Screens.fromDrawer(home, R.string.nav_uploadRec)));
        Spinner banks = form.findViewById(R.id.spinnerBank);
        // The bank list fills asynchronously, so the test waits for both entries before picking
        // index 1, the second bank.
        Screens.waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 2);
        banks.setSelection(1);
        type(form, R.id.value_receipt, "500");
        type(form, R.id.orderNo_receipt, "DEP-7781");
        type(form, R.id.name_receipt, "Hassan Ali");
        form.findViewById(R.id.done_upload).performClick();
        // Done before any photo is picked is refused with the addimage toast and leaves the form
        // open.
        assertEquals(form.getString(R.string.addimage), ShadowToast.getTextOfLatestToast());

        // The URI's authority matches the one the provider is registered under, and the registered
        // stream supplies the two bytes the form reads when it opens it.
        Uri photo = Uri.parse("content://gallery.example/receipt.jpg");
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8}));
        form.findViewById(R.id.uploadImage).performClick();
        // The image button starts a picker intent; the test answers that exact intent with
        // RESULT_OK and the photo URI, as a gallery would.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        // Once the result is handled, the receipt preview becomes visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.imageReceipt).getVisibility());
        form.findViewById(R.id.done_upload).performClick();
        // The second Done, now with a photo, saves the deposit, returns to Home and toasts
        // "Saved".
        assertEquals(Home.class.getName(), Screens.nextStarted(form).getComponent().getClassName());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        Activity receipts = Screens.fromDrawer(home, R.string.nav_viewReceipts);
        RecyclerView list = receipts.findViewById(R.id.recycle_receipts);
        // The receipts list shows the deposit just saved as row 0, carrying the name, value and
        // order number typed into the form.
        View row = Screens.row(list, 0);
        assertEquals("Hassan Ali", text(row, R.id.receptName));
        assertEquals("500", text(row, R.id.valueReceipt));
        assertEquals("DEP-7781", text(row, R.id.orderNo));
    }

    @Test
    public void theAgentAsksForANewService() throws Exception {
        Activity seller = Screens.fromHome(home, R.string.home_sellerServices);
        seller.findViewById(R.id.cardAddService).performClick();
        // The add-service card opens the request form, read from the seller screen's next started
        // activity.
        Activity form = Screens.open(shadowOf(seller).getNextStartedActivity());
        type(form, R.id.serviceName, "Gas bills of Tanta");
        type(form, R.id.serviceDes, "customers ask for it every day");
        form.findViewById(R.id.addService).performClick();
        // An accepted request returns to Home with the sendreqadd toast.
        assertEquals(Home.class.getName(), Screens.nextStarted(form).getComponent().getClassName());
        assertEquals(form.getString(R.string.sendreqadd), ShadowToast.getTextOfLatestToast());
    }
}
