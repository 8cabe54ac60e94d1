/*
 * Walks the education payment flows from Home. Ministry services go through CategoryEduction,
 * CategoryEductionMinistry and InquiryExpenses to a pay screen; university fees go through the
 * university list to UniversityExpensesInquiry and UniversityExpensesPay. Each payment is checked
 * three ways: the totals shown before paying, the agent's backend credit falling from 1500 by that
 * total, and the receipt lines collected by the Printer singleton, which setUp clears. The last
 * tests cover the inquiry's input rules, a total above the credit hiding Pay, and an expired key
 * sending the agent to Login.
 */
package com.quariro.amany.target.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Eduction.CategoryEduction;
import com.quariro.amany.target.activities.Eduction.EductionMinistry.CategoryEductionMinistry;
import com.quariro.amany.target.activities.Eduction.EductionMinistry.InquiryExpenses;
import com.quariro.amany.target.activities.Eduction.EductionMinistry.PayExpenses;
import com.quariro.amany.target.activities.Eduction.EductionMinistry.PayExpenses2;
import com.quariro.amany.target.activities.Eduction.UniversityExpenses.UniversityExpensesCategory;
import com.quariro.amany.target.activities.Eduction.UniversityExpenses.UniversityExpensesInquiry;
import com.quariro.amany.target.activities.Eduction.UniversityExpenses.UniversityExpensesPay;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Ministry of Education fees and university fees, with the rules their inquiry rests on. */
@RunWith(RobolectricTestRunner.class)
public class EducationTest {

    /**
     * National id with a seeded ministry invoice; at the university the same id gives a total
     * above the credit.
     */
    static final String ID = "29001011234567";
    Backend backend;
    Home home;

    @Before
    public void setUp() {
        home = Screens.signedIn();
        backend = Backend.start();
        Printer.getInstance().clear();
    }

    /** Home → Education → Ministry → the service's card → InquiryExpenses. */
    InquiryExpenses ministryInquiry(int card) throws Exception {
        CategoryEduction category = Screens.fromHome(home, R.string.home_education);
        category.findViewById(R.id.TheMinistryofEducation).performClick();
        CategoryEductionMinistry ministry = Screens.open(Screens.nextStarted(category));
        ministry.findViewById(card).performClick();
        return Screens.open(Screens.nextStarted(ministry));
    }

    /**
     * Enters the number, taps the button and opens the started screen. The return type is inferred
     * at the call site, so expecting the wrong screen class fails with ClassCastException.
     */
    static <T extends Activity> T inquire(Activity screen, int field, String number, int button) throws Exception {
        ((EditText) screen.findViewById(field)).setText(number);
        screen.findViewById(button).performClick();
        return Screens.open(Screens.nextStarted(screen));
    }

    static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps Pay and returns the Result screen the receipt leads to. */
    static Result pay(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        Intent next = Screens.nextStarted(screen);
        return Screens.open(next);
    }

    @Test
    public void schoolExpensesArePaidAndPrinted() throws Exception {
        InquiryExpenses inquiry = ministryInquiry(R.id.scholasticExpenses);
        PayExpenses pay = inquire(inquiry, R.id.nationalID, ID, R.id.show_details_inqExpenses);
        // The total of 355 is 5 above the 350 amount, and the credit drops by the total, from 1500
        // to 1145.
        assertEquals("350", text(pay, R.id.amountExp));
        assertEquals("355", text(pay, R.id.totalExp));
        RecyclerView details = pay.findViewById(R.id.recycle_details);
        // This student has two detail lines listed.
        assertEquals(2, details.getAdapter().getItemCount());

        Result result = pay(pay, R.id.payExpenses);
        assertEquals(1500 - 355, backend.credit("1001"), 0.001);
        List<String> receipt = Printer.getInstance().printed();
        assertTrue(receipt.toString(), receipt.contains("اسم الطالب : أحمد محمود"));
        assertTrue(receipt.toString(), receipt.contains("عملية دفع ناجحه برقم  100001"));
        assertEquals("تم الدفع بنجاح", text(result, R.id.result));
    }

    @Test
    public void ormanFeesOfAPaymentTypeArePaid() throws Exception {
        InquiryExpenses inquiry = ministryInquiry(R.id.payingOrmanSchoolfees);
        Spinner types = inquiry.findViewById(R.id.spinnerPaymentType);
        // The payment types load after a reply, so the test waits for both of them before
        // selecting the second.
        Screens.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        types.setSelection(1);
        PayExpenses2 pay = inquire(inquiry, R.id.nationalID, ID, R.id.show_details_inqExpenses);
        // The chosen type reaches PayExpenses2 as its PaymentType extra.
        assertEquals("3702", pay.getIntent().getStringExtra("PaymentType"));
        assertEquals("905", text(pay, R.id.total));

        pay(pay, R.id.pay);
        assertEquals(1500 - 905, backend.credit("1001"), 0.001);
        assertTrue(Printer.getInstance().printed().toString().contains("100001"));
    }

    /** Home → Education → Universities → the first university's inquiry. */
    UniversityExpensesInquiry universityInquiry() throws Exception {
        CategoryEduction category = Screens.fromHome(home, R.string.home_education);
        category.findViewById(R.id.UniversityExpenses).performClick();
        UniversityExpensesCategory universities = Screens.open(Screens.nextStarted(category));
        RecyclerView list = universities.findViewById(R.id.recycleUniversity);
        Screens.waitFor(() -> list.getAdapter() != null);
        // Measuring and laying out the list makes it bind rows; without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardDon).performClick();
        UniversityExpensesInquiry inquiry = Screens.open(Screens.nextStarted(universities));
        assertEquals("جامعة القاهرة", text(inquiry, R.id.serviceName));
        return inquiry;
    }

    @Test
    public void universityFeesArePaidAndPrinted() throws Exception {
        // This student's total of 610 fits within the 1500 credit and leaves 890.
        UniversityExpensesPay pay = inquire(universityInquiry(), R.id.nationalID, "29002021234567", R.id.enquiry);
        assertEquals("610", text(pay, R.id.totalExp));

        Result result = pay(pay, R.id.payExpenses);
        assertEquals(1500 - 610, backend.credit("1001"), 0.001);
        List<String> receipt = Printer.getInstance().printed();
        assertTrue(receipt.toString(), receipt.contains("كلية : التجارة"));
        assertTrue(receipt.toString(), receipt.contains(" رقم العملية : 100001"));
        assertEquals("301", result.getIntent().getStringExtra("keyR"));
    }

    @Test
    public void universityFeesWithANoteOfOnePartArePaid() throws Exception {
        // A second seeded student has the same 610 total and pays the same way.
        UniversityExpensesPay pay = inquire(universityInquiry(), R.id.nationalID, "29003031234567", R.id.enquiry);
        assertEquals("610", text(pay, R.id.totalExp));
        pay(pay, R.id.payExpenses);
        assertEquals(1500 - 610, backend.credit("1001"), 0.001);
    }

    @Test
    public void creditTooLowHidesPay() throws Exception {
        UniversityExpensesPay pay = inquire(universityInquiry(), R.id.nationalID, ID, R.id.enquiry);
        // 2410 exceeds the 1500 credit, so Pay is hidden.
        assertEquals("2410", text(pay, R.id.totalExp));
        assertEquals(View.GONE, pay.findViewById(R.id.payExpenses).getVisibility());
    }

    @Test
    public void inquiryRulesAndErrors() throws Exception {
        InquiryExpenses inquiry = ministryInquiry(R.id.exhaustionAbsence);
        EditText id = inquiry.findViewById(R.id.nationalID);
        // With the field empty, the fill_all_f toast appears before any request is made.
        inquiry.findViewById(R.id.show_details_inqExpenses).performClick();
        assertEquals(inquiry.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        // Thirteen digits are rejected with num_14.
        id.setText("2900101123456");
        inquiry.findViewById(R.id.show_details_inqExpenses).performClick();
        assertEquals(inquiry.getString(R.string.num_14), ShadowToast.getTextOfLatestToast());
        // Fourteen digits with no invoice bring the backend's message as a toast.
        id.setText("29009099999999");
        inquiry.findViewById(R.id.show_details_inqExpenses).performClick();
        Screens.waitFor(() -> "No Invoice For This Number".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void expiredSecretKeySendsTheAgentToLogin() throws Exception {
        // Stores an expired key before the inquiry; the reply sends the agent to Login and the
        // stored token becomes "x".
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("usertoken", "expired").apply();
        InquiryExpenses inquiry = ministryInquiry(R.id.feeEnrollmentParticipationTeachers);
        ((EditText) inquiry.findViewById(R.id.nationalID)).setText(ID);
        inquiry.findViewById(R.id.show_details_inqExpenses).performClick();
        assertEquals(Login.class.getName(), Screens.nextStarted(inquiry).getComponent().getClassName());
        assertEquals("x", inquiry.getSharedPreferences("userinfo", 0).getString("usertoken", ""));
    }
}
