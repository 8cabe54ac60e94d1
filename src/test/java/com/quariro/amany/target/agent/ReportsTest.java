/*
 * Checks the agent's report screens against operations made through the payment request. setUp
 * clears the shared Printer and pays the seeded landline bill, so every test starts with that
 * payment recorded; some tests add an expense or card payment first. Reports are opened from the
 * drawer and their rows are read and expanded. Reprints are checked against the lines the Printer
 * singleton collected or the bytes a Bluetooth printer received. Other tests cover the chosen
 * printer type, a reply that comes after a report is left, the returned-operations period, the
 * last operations, the daily summary and commission, and an expired key sending the agent to
 * Login.
 */
package com.quariro.amany.target.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.printer_type2.Printer;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The reports read the operations the payments recorded; reprints print them again. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Signed-in Home that every report is opened from; setUp rebuilds it before each test.
     */
    Home home;

    @Before
    public void setUp() throws Exception {
        home = Screens.signedIn();
        // The Printer is a singleton whose printed lines would otherwise persist from earlier
        // tests.
        Printer.getInstance().clear();
        // This landline payment becomes row 0 of every report in the tests.
        pay("1", "0233334444", "", 1);
    }

    /** Agent 1001 pays the service for that number as the pay screens do (PayInvoice): the seeded
     *  landline bill (service 1), or count charge cards (service 10) of the amount. */
    private static void pay(String serviceId, String number, String amount, int count) throws Exception {
        // The JSON body is built by string concatenation, so the values must contain no quotes;
        // any reply code other than 200 fails the test at once.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "https://www.isp-portal.example//api/PaymentMobServices/PayInvoice").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Closing the stream in try-with-resources finishes the body before the response code is
        // read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"AgentId\":\"1001\",\"SecretKey\":\"a7f3c2e9-1001\",\"ServiceId\":\"" + serviceId + "\",\"Phone\":\""
                    + number + "\",\"AmountInServiceProvider\":\"" + amount + "\",\"Count\":\"" + count + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** The drawer's operations report of that type (0 all, 1 additions), once it opens. */
    private Activity operationsReport(int type) throws Exception {
        Activity form = Screens.fromDrawer(home, R.string.nav_processes);
        ((Spinner) form.findViewById(R.id.type_spin)).setSelection(type);
        // Show_det starts the report screen, which is then opened so its list fills.
        form.findViewById(R.id.Show_det).performClick();
        return Screens.open(Screens.nextStarted(form));
    }

    /** The row at that position of the drawer's new report of today. */
    private View newReportRow(int position) throws Exception {
        Activity form = Screens.fromDrawer(home, R.string.nav_newReports);
        // Leaving the pickers as they are asks for today's report.
        form.findViewById(R.id.Show_reports).performClick();
        return Screens.row(Screens.open(Screens.nextStarted(form)).findViewById(R.id.recycle_new_reports), position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void operationsReportShowsThePaymentAndReprintsItsReceipt() throws Exception {
        Activity report = operationsReport(0);
        View row = Screens.row(report.findViewById(R.id.report_rec), 0);
        // The landline row's note names the number and the subscriber, and its net shows the 1378
        // left of 1500 after the 122 payment.
        assertEquals("دفع فاتورة تليفون ارضي لرقم 0233334444 الاسم:Mahmoud Adel", text(row, R.id.note));
        assertEquals(report.getString(R.string.credit) + " : 1378", text(row, R.id.net));

        // Tapping the note expands the row, which shows its amount and the printCard button.
        row.findViewById(R.id.note).performClick();
        assertEquals(report.getString(R.string.amount) + " -122", text(row, R.id.amount));
        row.findViewById(R.id.printCard).performClick();
        // printed() returns the lines sent to the built-in printer; they are matched by exact
        // text, padding included.
        List<String> printed = Printer.getInstance().printed();
        assertTrue(printed.toString(), printed.contains("رقم التليفون : 0233334444"));
        assertTrue(printed.contains("Mahmoud Adel      "));
        assertTrue(printed.contains("قيمة الفاتورة : 122"));
        assertTrue(printed.contains("اسم المركز : Al Nour Center"));
    }

    @Test
    public void aReprintGoesToThePrinterTypeChosen() throws Exception {
        Activity choice = Screens.fromDrawer(home, R.string.nav_changePrint);
        ((RadioButton) choice.findViewById(R.id.bluetooth_printer)).setChecked(true);
        choice.findViewById(R.id.done_choosePrinter).performClick();
        assertEquals(Home.class.getName(), Screens.nextStarted(choice).getComponent().getClassName());

        Activity report = operationsReport(0);
        View row = Screens.row(report.findViewById(R.id.report_rec), 0);
        row.findViewById(R.id.note).performClick();
        row.findViewById(R.id.printCard).performClick();
        // no paired Bluetooth printer here: the agent is told so, and the built-in printer stays idle
        assertEquals(home.getString(R.string.unableToFindPairedDevices),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An empty Printer list shows the reprint did not fall back to the built-in printer.
        assertEquals(0, Printer.getInstance().printed().size());
    }

    @Test
    public void operationsReportOfAdditionsHasNoPayment() throws Exception {
        // setUp's payment is not an addition, so the additions report shows no_report.
        operationsReport(1);
        Screens.waitFor(() -> home.getString(R.string.no_report).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newReportReprintsTheRecordedOperation() throws Exception {
        View row = newReportRow(0);
        // This report splits the operation: the balance drops 122, from 1500 to 1378, which is 2
        // more than the listed amount of 120.
        assertEquals("120", text(row, R.id.amount_new_report));
        assertEquals("1500", text(row, R.id.balance_before_new_report));
        assertEquals("1378", text(row, R.id.after_new_report));

        // The reprint arrives after a reply, so the test waits until the number line appears
        // before checking the rest.
        row.findViewById(R.id.but_reprint).performClick();
        Screens.waitFor(() -> Printer.getInstance().printed().contains("رقم التليفون : 0233334444"));
        List<String> printed = Printer.getInstance().printed();
        assertTrue(printed.toString(), printed.contains("      فاتورة تليفون ارضي"));
        assertTrue(printed.contains("Mahmoud Adel"));
        assertTrue(printed.contains("قيمة الشحن : 120"));
        assertTrue(printed.contains("رقم العملية : 100001"));
    }

    @Test
    public void aPaymentOfNoKnownKindPrintsNoEarlierDetails() throws Exception {
        // Service 217 adds a second operation, which becomes row 1 after the landline.
        pay("217", "29001011234567", "", 1);
        Activity report = operationsReport(0);
        View landline = Screens.row(report.findViewById(R.id.report_rec), 0);
        landline.findViewById(R.id.note).performClick();
        landline.findViewById(R.id.printCard).performClick();
        // Clearing after the landline reprint means that any landline name or number found next
        // must come from the expense reprint.
        Printer.getInstance().clear();
        View expense = Screens.row(report.findViewById(R.id.report_rec), 1);
        expense.findViewById(R.id.note).performClick();
        expense.findViewById(R.id.printCard).performClick();
        List<String> printed = Printer.getInstance().printed();
        assertFalse(printed.toString(), printed.contains("Mahmoud Adel      "));
        assertFalse(printed.contains("رقم التليفون : 29001011234567"));
    }

    @Test
    public void anExpenseReprintListsTheDetailsOfItsNotes() throws Exception {
        // the notes end with a semicolon, before the number that follows them
        Backend.start().data("agents").getAsJsonObject("notes").addProperty("217", "اسم الطالب:أحمد محمود;المدرسة:مدرسة النصر;");
        pay("217", "29001011234567", "", 1);
        View row = newReportRow(1);
        row.findViewById(R.id.but_reprint).performClick();
        // Each part is expected to print as name, " : ", value, and the second part's line begins
        // with a space.
        Screens.waitFor(() -> Printer.getInstance().printed().contains(" المدرسة : مدرسة النصر"));
        assertTrue(Printer.getInstance().printed().contains("اسم الطالب : أحمد محمود"));
    }

    @Test
    public void aReplyThatComesAfterTheReportIsLeftIsDropped() throws Exception {
        // Makes the backend fail the agents' report requests; each screen is left by
        // Screens.leaveBeforeTheReply before its reply comes.
        Backend.start().fail("/api/Agents/");
        ActivityController<Activity> last = Screens.build(Screens.drawerIntent(home, R.string.nav_reportDay));
        ((EditText) last.get().findViewById(R.id.text_day)).setText("1");
        last.get().findViewById(R.id.button_report_day).performClick();
        Screens.leaveBeforeTheReply(last);

        ActivityController<Activity> daily = Screens.build(Screens.drawerIntent(home, R.string.nav_daily));
        daily.get().findViewById(R.id.showResult).performClick();
        Screens.leaveBeforeTheReply(daily);
    }

    @Test
    public void anExpenseReprintOnABluetoothPrinterFreesTheScreen() throws Exception {
        pay("217", "29001011234567", "", 1);
        // Screens.bluetoothPrinter supplies a stream that collects the bytes sent to the picked
        // device.
        ByteArrayOutputStream received = Screens.bluetoothPrinter();
        View row = newReportRow(1);
        row.findViewById(R.id.but_reprint).performClick();
        Screens.pickBluetoothPrinter();
        // Once bytes have arrived, assertNoWaitDialog checks that no waiting dialog is left on the
        // screen.
        Screens.waitFor(() -> received.size() > 0);
        Screens.assertNoWaitDialog();
    }

    @Test
    public void aCardSaleIsReprintedWithItsCode() throws Exception {
        // Two cards of 10 become rows 1 and 2, each with its own code; the second row's net is
        // 1357, 21 below the 1378 left after the landline.
        pay("10", "01011122233", "10", 2);
        Activity report = operationsReport(0);
        assertEquals("دفع كارت شحن فودافون بكود 1111-2222-3333-01", text(Screens.row(report.findViewById(R.id.report_rec), 1), R.id.note));
        View row = Screens.row(report.findViewById(R.id.report_rec), 2);
        assertEquals("دفع كارت شحن فودافون بكود 1111-2222-3333-02", text(row, R.id.note));
        assertEquals(report.getString(R.string.credit) + " : 1357", text(row, R.id.net));
        row.findViewById(R.id.note).performClick();
        // The expanded second row prints its own code with the dashes removed, and not the first
        // card's code.
        row.findViewById(R.id.printCard).performClick();
        assertTrue(Printer.getInstance().printed().toString(), Printer.getInstance().printed().contains("11112222333302"));
        assertFalse(Printer.getInstance().printed().contains("11112222333301"));

        Printer.getInstance().clear();
        // In today's new report the second card is row 2, and its reprint adds the serial line.
        row = newReportRow(2);
        row.findViewById(R.id.but_reprint).performClick();
        Screens.waitFor(() -> Printer.getInstance().printed().contains("11112222333302"));
        assertTrue(Printer.getInstance().printed().contains("الرقم المسلسل : V0002"));
    }

    @Test
    public void returnedOperationsOfThePeriod() throws Exception {
        Activity form = Screens.fromDrawer(home, R.string.nav_returnedReports);
        ((DatePicker) form.findViewById(R.id.from)).updateDate(2026, 2, 1);
        ((DatePicker) form.findViewById(R.id.to)).updateDate(2026, 2, 31);
        form.findViewById(R.id.Show_reports).performClick();
        Activity report = Screens.open(Screens.nextStarted(form));
        View row = Screens.row(report.findViewById(R.id.recycle_returned_reports), 0);
        // The returned operation comes from the backend's seeded data, and its amount is shown as
        // a decimal.
        assertEquals("استرجاع شحن هوا لرقم 01112223334", text(row, R.id.notes_new_report));
        assertEquals("45.0", text(row, R.id.amount_new_report));

        // today's period has none
        Activity today = Screens.fromDrawer(home, R.string.nav_returnedReports);
        // With its pickers left at their defaults this form asks for today's period, which has no
        // returned operations.
        today.findViewById(R.id.Show_reports).performClick();
        Screens.open(Screens.nextStarted(today));
        Screens.waitFor(() -> home.getString(R.string.no_report).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lastOperations() throws Exception {
        // A second landline payment makes this the most recent operation.
        pay("1", "0233335555", "", 1);
        Activity screen = Screens.fromDrawer(home, R.string.nav_reportDay);
        ((EditText) screen.findViewById(R.id.text_day)).setText("1");
        // With "1" entered, the list holds just the newer payment, whose 82 leaves 1378 − 82 =
        // 1296.
        screen.findViewById(R.id.button_report_day).performClick();
        RecyclerView list = screen.findViewById(R.id.recycle_report_day);
        View row = Screens.row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("دفع فاتورة تليفون ارضي لرقم 0233335555 الاسم:Sara Nabil", text(row, R.id.notes_day_report));
        assertEquals("-82", text(row, R.id.amount_day_report));
        assertEquals("1296", text(row, R.id.after_day_report));
    }

    @Test
    public void dailySummaryAndCollectedCommission() throws Exception {
        Activity daily = Screens.fromDrawer(home, R.string.nav_daily);
        daily.findViewById(R.id.showResult).performClick();
        View shown = daily.getWindow().getDecorView();
        // The summary fills in after a reply; the consumer value of 122 matches setUp's payment,
        // and the profit is 1.
        Screens.waitFor(() -> "122".equals(text(shown, R.id.daily_consumer)));
        assertEquals("1", text(shown, R.id.daily_profit));

        Activity commission = Screens.fromDrawer(home, R.string.nav_collectedCom);
        commission.findViewById(R.id.show_commission).performClick();
        // The collected commission for the day is also 1.
        Screens.waitFor(() -> "1".equals(text(commission.getWindow().getDecorView(), R.id.value_commission)));
    }

    @Test
    public void anExpiredKeySendsTheReportsToLogin() throws Exception {
        // An expired key makes the backend refuse the report requests; each screen then sends the
        // agent to Login, and the stored user id reads "x".
        home.getSharedPreferences("userinfo", 0).edit().putString("usertoken", "expired").apply();
        Activity report = operationsReport(0);
        Intent next = Screens.nextStarted(report);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());

        Activity last = Screens.fromDrawer(home, R.string.nav_reportDay);
        ((EditText) last.findViewById(R.id.text_day)).setText("5");
        last.findViewById(R.id.button_report_day).performClick();
        assertEquals(Login.class.getName(), Screens.nextStarted(last).getComponent().getClassName());
        assertEquals("x", home.getSharedPreferences("userinfo", 0).getString("userid", ""));
    }
}
