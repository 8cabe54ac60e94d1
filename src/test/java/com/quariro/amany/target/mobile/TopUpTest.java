/*
 * Drives the airtime, charge-card and Faka screens from a signed-in Home under Robolectric. Each
 * test checks the quoted total, account 1001's credit on the backend, receipt lines on the shared
 * printer, and the Result that each paid flow ends on. A paid flow goes tap (open the next
 * screen), then confirmQuote (check the quote's total and tap yes), then printYes (accept the
 * print prompt), then Result; buyOneCard and fakaPaid bundle those steps. The nested Contacts
 * provider serves one contact with a mobile number for the contact-picking flows. setUp gives each
 * test a fresh Backend and an empty printer, so credits are read against 1500.
 */
package com.quariro.amany.target.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.activities.AirCharge.add_contact;
import com.quariro.amany.target.activities.AirCharge.air_charge;
import com.quariro.amany.target.activities.ChargeCards.charge_cards;
import com.quariro.amany.target.activities.Faka.ChargeEtisalatMard;
import com.quariro.amany.target.printer_type2.Printer;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;

/** Airtime and charge cards, from Home to the receipt and Result. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    Home home;
    Backend backend;
    /**
     * A single printer instance holds printed lines across tests, hence the clear in setUp.
     */
    Printer printer = Printer.getInstance();

    /** The phone's address book: one contact with a mobile number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Reporting success lets Robolectric create and register the provider.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor contacts = new MatrixCursor(new String[]{"_id"});
                contacts.addRow(new Object[]{7});
                return contacts;
            }
            // These are the raw column names of ContactsContract's data table: data1 holds the
            // phone number, data2 the phone type (mobile here), and data15 is left null.
            MatrixCursor data = new MatrixCursor(new String[]{"display_name", "mimetype", "data2", "data1", "data15"});
            data.addRow(new Object[]{"Mona", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "+20 100 123 4567", null});
            return data;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any uri.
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

    // A receipt line with that label ending in that value.
    boolean printed(String label, String value) {
        // The value is matched after a space and after trimming, so printed(label, "26") accepts a
        // line ending " 26" but not one ending "126".
        return printer.printed().stream().anyMatch(line -> line.startsWith(label) && line.trim().endsWith(" " + value));
    }

    // Result's exit goes back to the same operator's screen: its title.
    static String exitTitle(Intent result, int title) throws Exception {
        Result done = Screens.open(result);
        done.findViewById(R.id.exit).performClick();
        // The activity that Result's exit starts is opened, so its title view can be compared with
        // the operator's own string.
        Activity back = Screens.open(shadowOf(done).getNextStartedActivity());
        return ((android.widget.TextView) back.findViewById(title)).getText().toString();
    }

    @Before
    public void setUp() {
        home = Screens.signedIn();
        // A new Backend per test resets the credit to the 1500 that refusal tests expect to stay
        // unchanged.
        backend = Backend.start();
        printer.clear();
    }

    /**
     * T is inferred from where the result is assigned, as with air_charge in
     * airtimeForAPickedContact, so callers get the screen type without a cast.
     */
    static <T extends Activity> T tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return Screens.open(Screens.nextStarted(screen));
    }

    // Waits for the quote dialog (diaolg_aircharge) and confirms it.
    static void confirmQuote(String total) throws Exception {
        // Only a showing dialog that contains passport_totalCost passes, so any other dialog that
        // is latest in the meantime is waited past.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.passport_totalCost) != null);
        Dialog quote = ShadowDialog.getLatestDialog();
        assertEquals(total, ((android.widget.TextView) quote.findViewById(R.id.passport_totalCost)).getText().toString());
        // Tapping yes is what starts the payment; the total is asserted before it.
        quote.findViewById(R.id.yes).performClick();
    }

    // Once the card values are loaded, asks for one card of the first value and confirms its quote.
    static void buyOneCard(Activity cards) throws Exception {
        Spinner values = cards.findViewById(R.id.spinner_value_cardCh);
        // Waiting for the value spinner's adapter makes sure the card values have loaded before
        // details are asked for.
        Screens.waitFor(() -> values.getAdapter() != null);
        cards.findViewById(R.id.btn_showDetails_cardCh).performClick();
        // The quote is fixed at 10.5, so every caller relies on its company's first card value
        // being priced at 10.5.
        confirmQuote("10.5");
    }

    // Waits for the "print?" prompt after the payment and answers yes.
    static void printYes() throws Exception {
        // Waits until the latest dialog is a showing androidx AlertDialog, then presses its
        // positive button.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void airtimeForAPickedContact() throws Exception {
        // The provider is registered under the contacts authority and READ_CONTACTS is granted, so
        // the contact list screen can read the one entry.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity category = Screens.fromHome(home, R.string.air_charge);
        air_charge vodafone = tap(category, R.id.charge_vod);
        add_contact contacts = tap(vodafone, R.id.contact);
        ListView list = contacts.findViewById(R.id.contact_listview);
        Screens.waitFor(() -> list.getAdapter() != null);
        // The adapter's row view is built and clicked directly; row 0 is the provider's only
        // contact.
        list.getAdapter().getView(0, null, list).performClick();

        air_charge charge = Screens.open(Screens.nextStarted(contacts));
        // The picked number "+20 100 123 4567" arrives in the phone field as 01001234567.
        assertEquals("01001234567", ((EditText) charge.findViewById(R.id.airch_phnum)).getText().toString());
        ((EditText) charge.findViewById(R.id.airch_val)).setText("25");
        charge.findViewById(R.id.show_details_airCharging).performClick();
        // Airtime of 25 is quoted as 26, and 26 is charged: 1500 − 26 = 1474.
        confirmQuote("26");
        printYes();
        Intent result = Screens.nextStarted(charge);
        assertEquals(Result.class.getName(), result.getComponent().getClassName());
        assertEquals(1474, backend.credit("1001"), 0.001);
        assertTrue(printed("اجمالي التكلفة", "26"));
        // Exit returns to the Vodafone charge screen, recognised by its title text.
        assertEquals(home.getString(R.string.charge_vod), exitTitle(result, R.id.type_charge));
    }

    @Test
    public void airtimeReceiptOnABluetoothPrinter() throws Exception {
        // The receipt bytes sent to the Bluetooth printer land in this stream.
        ByteArrayOutputStream received = Screens.bluetoothPrinter();

        air_charge charge = tap(Screens.fromHome(home, R.string.air_charge), R.id.charge_vod);
        ((EditText) charge.findViewById(R.id.airch_phnum)).setText("01001234567");
        ((EditText) charge.findViewById(R.id.airch_val)).setText("25");
        charge.findViewById(R.id.show_details_airCharging).performClick();
        confirmQuote("26");
        printYes();
        Screens.pickBluetoothPrinter();
        // the screen stays responsive while the printer takes the receipt; the link closes 10 s later
        long start = System.nanoTime();
        Screens.waitFor(() -> received.size() > 0);
        // The first bytes must arrive within 5 s of real time, well before the 10 s close.
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
        // Advancing the looper clock by 10 s lets the delayed step run, and only then is Result
        // expected to have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Result.class.getName(), Screens.nextStarted(charge).getComponent().getClassName());
    }

    @Test
    public void airtimeTotal() throws Exception {
        Activity category = Screens.fromHome(home, R.string.air_charge);
        // Total airtime is two taps deep: the Total category, then its Orange entry.
        Activity total = tap(tap(category, R.id.card_charge_Total), R.id.card_charge_orange);
        ((EditText) total.findViewById(R.id.airch_phnum)).setText("01211112222");
        ((EditText) total.findViewById(R.id.airch_val)).setText("50");
        total.findViewById(R.id.show_details_airCharging).performClick();
        confirmQuote("51.5");
        printYes();
        Intent result = Screens.nextStarted(total);
        assertEquals("40", result.getStringExtra("keyR"));
        // Result gets keyR "40"; 50 is quoted as 51.5, and 1500 − 51.5 = 1448.5.
        assertEquals(1448.5, backend.credit("1001"), 0.001);
        assertTrue(printed("اجمالي التكلفة", "51.5"));
    }

    @Test
    public void threeVodafoneCardsEachCodePrintedOnce() throws Exception {
        Activity category = Screens.fromHome(home, R.string.charge_cards);
        Activity cards = tap(category, R.id.card_vod);
        Spinner values = cards.findViewById(R.id.spinner_value_cardCh);
        Screens.waitFor(() -> values.getAdapter() != null);
        ((Spinner) cards.findViewById(R.id.spinnerNumCards)).setSelection(2);
        cards.findViewById(R.id.btn_showDetails_cardCh).performClick();
        confirmQuote("10.5");
        // The printCard control only exists in a later dialog, which is waited for after the quote
        // is confirmed.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.printCard) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.printCard).performClick();
        // the cards are printed 5 s apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent result = Screens.nextStarted(cards);
        assertEquals("2", result.getStringExtra("keyR"));
        assertEquals(1468.5, backend.credit("1001"), 0.001);
        for (String code : new String[]{"11112222333301", "11112222333302", "11112222333303"}) {
            // The whole printed list is the failure message, so a missing or doubled code shows
            // every line.
            assertEquals(printer.printed().toString(), 1, Collections.frequency(printer.printed(), code));
        }
        // The next code in sequence must be absent, so no more than the three bought were printed.
        assertFalse(printer.printed().contains("11112222333304"));
        assertTrue(printer.printed().contains("قيمة الشحن : 10.0"));
        assertEquals(home.getString(R.string.card_vod), exitTitle(result, R.id.typeNetwork));
    }

    // Faka cards: quote the card chosen in the spinner, pay, print, Result keyR = service id.
    private void fakaPaid(Activity faka, String total, String serviceId) throws Exception {
        Spinner types = faka.findViewById(R.id.spinnerCardType);
        // Waiting for a non-empty adapter makes index 1 below exist before it is selected.
        Screens.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        types.setSelection(1);
        faka.findViewById(R.id.enquiryCharge).performClick();
        confirmQuote(total);
        printYes();
        Intent result = Screens.nextStarted(faka);
        // Result's keyR carries the service id passed in, and the receipt's total line must carry
        // the quoted total.
        assertEquals(serviceId, result.getStringExtra("keyR"));
        assertTrue(printed("اجمالي التكلفة", total));
    }

    @Test
    public void etisalatFakaForAPickedContact() throws Exception {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity etisalat = tap(Screens.fromHome(home, R.string.home_faka), R.id.mardEtislat);
        add_contact contacts = tap(etisalat, R.id.contact);
        ListView list = contacts.findViewById(R.id.contact_listview);
        Screens.waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(0, null, list).performClick();

        Activity faka = Screens.open(Screens.nextStarted(contacts));
        // Picking a contact from the Etisalat Faka screen returns to ChargeEtisalatMard, not to
        // the airtime screen.
        assertEquals(ChargeEtisalatMard.class, faka.getClass());
        assertEquals("01001234567", ((EditText) faka.findViewById(R.id.airch_phnum)).getText().toString());
        // 26 is charged, leaving 1474.
        fakaPaid(faka, "26", "292");
        assertEquals(1474, backend.credit("1001"), 0.001);
    }

    @Test
    public void vodafoneFakaByValueAndType() throws Exception {
        Activity faka = tap(Screens.fromHome(home, R.string.home_faka), R.id.mardVod);
        Spinner values = faka.findViewById(R.id.spinnerValues);
        // The Vodafone screen also loads a value spinner, which must be filled before the card
        // types are chosen.
        Screens.waitFor(() -> values.getAdapter() != null);
        ((EditText) faka.findViewById(R.id.airch_phnum)).setText("01012345678");
        fakaPaid(faka, "16", "291");
        // 16 is charged, leaving 1484.
        assertEquals(1484, backend.credit("1001"), 0.001);
    }

    @Test
    public void orangeAhsanNas() throws Exception {
        Activity faka = tap(Screens.fromHome(home, R.string.home_faka), R.id.orangeAhsnNas);
        ((EditText) faka.findViewById(R.id.airch_phnum)).setText("01212345678");
        // Orange's screen needs no extra wait before fakaPaid; 14 is charged, leaving 1486.
        fakaPaid(faka, "14", "419");
        assertEquals(1486, backend.credit("1001"), 0.001);
    }

    @Test
    public void airtimeRefusals() throws Exception {
        air_charge charge = tap(Screens.fromHome(home, R.string.air_charge), R.id.charge_orange);
        EditText phone = charge.findViewById(R.id.airch_phnum), value = charge.findViewById(R.id.airch_val);
        charge.findViewById(R.id.show_details_airCharging).performClick();
        // With both fields empty, the screen asks for all fields.
        assertEquals(home.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        phone.setText("0121111222");
        value.setText("20");
        charge.findViewById(R.id.show_details_airCharging).performClick();
        // A 10-digit number is refused with the 11-digit message.
        assertEquals(home.getString(R.string.num_11), ShadowToast.getTextOfLatestToast());
        phone.setText("01211112222");
        value.setText("300");
        charge.findViewById(R.id.show_details_airCharging).performClick();
        // A value of 300 is refused, while 20 with a valid number goes on to the server below.
        assertEquals(home.getString(R.string.check_valueCharge), ShadowToast.getTextOfLatestToast());

        // an expired SecretKey sends the agent to Login
        home.getSharedPreferences("userinfo", 0).edit().putString("usertoken", "old-key").apply();
        charge = tap(Screens.fromHome(home, R.string.air_charge), R.id.charge_orange);
        ((EditText) charge.findViewById(R.id.airch_phnum)).setText("01211112222");
        ((EditText) charge.findViewById(R.id.airch_val)).setText("20");
        charge.findViewById(R.id.show_details_airCharging).performClick();
        assertEquals(Login.class.getName(), Screens.nextStarted(charge).getComponent().getClassName());
        // After the redirect the stored token has been replaced with "x".
        assertEquals("x", home.getSharedPreferences("userinfo", 0).getString("usertoken", ""));
        // None of the refused attempts charged anything.
        assertEquals(1500, backend.credit("1001"), 0.001);
    }

    @Test
    public void creditTooLowHidesPay() throws Exception {
        Activity faka = tap(Screens.fromHome(home, R.string.home_faka), R.id.mardEtislat);
        Spinner types = faka.findViewById(R.id.spinnerCardType);
        Screens.waitFor(() -> types.getAdapter() != null);
        // Type index 2 quotes more than the credit covers: yes is hidden and the no button shows
        // the not-enough-credit text.
        types.setSelection(2);
        ((EditText) faka.findViewById(R.id.airch_phnum)).setText("01112345678");
        faka.findViewById(R.id.enquiryCharge).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        Dialog quote = ShadowDialog.getLatestDialog();
        assertFalse(quote.findViewById(R.id.yes).isShown());
        assertEquals(home.getString(R.string.notenough_credit), ((Button) quote.findViewById(R.id.no)).getText().toString());
    }

    @Test
    public void cardsOfAServiceNotAvailable() throws Exception {
        // The cards entry keyed "43" is removed before the Etisalat cards screen opens.
        backend.data("mobile").getAsJsonObject("cards").remove("43");
        Activity cards = tap(Screens.fromHome(home, R.string.charge_cards), R.id.card_etislat);
        cards.findViewById(R.id.btn_showDetails_cardCh).performClick();
        // Asking for details then gives the try-again toast, asserted with no wait.
        assertEquals(home.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fakaWithNoCardTypesAsksForOne() throws Exception {
        // Vodafone loses its "V15" card type and Etisalat's Faka list is emptied, so both
        // companies are left with no card type to choose.
        backend.data("mobile").getAsJsonObject("vodafoneCardTypes").remove("V15");
        backend.data("mobile").getAsJsonObject("mard").add("etisalat", new JsonArray());
        for (int company : new int[]{R.id.mardVod, R.id.mardEtislat}) {
            Activity faka = tap(Screens.fromHome(home, R.string.home_faka), company);
            Spinner types = faka.findViewById(R.id.spinnerCardType);
            Screens.waitFor(() -> types.getAdapter() != null);
            ((EditText) faka.findViewById(R.id.airch_phnum)).setText("01012345678");
            faka.findViewById(R.id.enquiryCharge).performClick();
            // Each company refuses the inquiry with the fill-all-fields toast.
            assertEquals(home.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        }
        // no Vodafone charge values at all: the screen stays, with nothing to ask for
        backend.data("mobile").getAsJsonObject("mard").add("vodafone", new JsonArray());
        // A fresh Vodafone screen is opened, so it loads the now-empty value list.
        Activity faka = tap(Screens.fromHome(home, R.string.home_faka), R.id.mardVod);
        Spinner values = faka.findViewById(R.id.spinnerValues);
        Screens.waitFor(() -> values.getAdapter() != null);
        ((EditText) faka.findViewById(R.id.airch_phnum)).setText("01012345678");
        faka.findViewById(R.id.enquiryCharge).performClick();
        assertEquals(home.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fakaCardTypesThatFailToLoadLeaveNoWaitDialog() throws Exception {
        Activity faka = tap(Screens.fromHome(home, R.string.home_faka), R.id.mardVod);
        Spinner types = faka.findViewById(R.id.spinnerCardType);
        Screens.waitFor(() -> types.getAdapter() != null);
        Screens.waitForNoWaitDialog();
        // The failure is set only after the first card-type load and its wait dialog are done, so
        // only the reload started by changing the value meets it.
        backend.fail("/api/InqueryMobServices/Mard/Vodafone/CardType");
        ((Spinner) faka.findViewById(R.id.spinnerValues)).setSelection(1);
        Screens.waitFor(() -> home.getString(R.string.err_try).equals(ShadowToast.getTextOfLatestToast()));
        // Once the error toast shows, no wait dialog may be left open.
        Screens.waitForNoWaitDialog();
    }

    @Test
    public void smartCardValuesArePaidWithTheirType() throws Exception {
        // The cards entry keyed "42" is marked Smart, and the cards screen is opened directly with
        // key_card 2.
        backend.data("mobile").getAsJsonObject("cards").getAsJsonObject("42").addProperty("Type", "Smart");
        charge_cards cards = Screens.open(new Intent(home, charge_cards.class).putExtra("key_card", 2));
        buyOneCard(cards);
        Screens.waitFor(() -> home.getString(R.string.paiddone).equals(ShadowToast.getTextOfLatestToast()));
        // The payment succeeds and one card at 10.5 is charged: 1500 − 10.5 = 1489.5.
        assertEquals(1489.5, backend.credit("1001"), 0.001);
    }

    @Test
    public void failedCardPaymentsLeaveNoWaitDialog() throws Exception {
        backend.fail("/api/PaymentMobServices/PayInvoice");
        // Vodafone's cards are paid with their card type, Orange's without
        for (int company : new int[]{R.id.card_vod, R.id.card_orange}) {
            // Toasts are reset each round, so Orange's failure cannot be Vodafone's leftover
            // toast.
            ShadowToast.reset();
            Activity cards = tap(Screens.fromHome(home, R.string.charge_cards), company);
            buyOneCard(cards);
            Screens.failedWithoutWaitDialog(cards);
        }
    }

    @Test
    public void cardsOutOfStock() throws Exception {
        Activity cards = tap(Screens.fromHome(home, R.string.charge_cards), R.id.card_etislat);
        buyOneCard(cards);
        // The out-of-stock reply is waited for, and the credit must be unchanged at 1500.
        Screens.waitFor(() -> "Cards Out Of Stock".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1500, backend.credit("1001"), 0.001);
    }
}
