/*
 * Drives each government service form of the administrative_services screen: a test taps a menu
 * row, fills the form through the Forms helpers, taps the form's done button and works with the
 * fee dialog that follows. quoteAndPay links these steps. It reads agent "1001"'s credit first,
 * checks the quoted total, pays from the dialog, then checks that exactly that total was deducted
 * and that the receipt holds the expected lines. backToServices checks the screen started after
 * payment, and refused checks the path where the form is rejected and nothing is charged. setUp
 * reaches the screen from a signed-in home before each test.
 */
package com.quariro.amany.target.government;

import static com.quariro.amany.target.government.Forms.feeDialog;
import static com.quariro.amany.target.government.Forms.pay;
import static com.quariro.amany.target.government.Forms.pickDate;
import static com.quariro.amany.target.government.Forms.tap;
import static com.quariro.amany.target.government.Forms.tapBackArrow;
import static com.quariro.amany.target.government.Forms.total;
import static com.quariro.amany.target.government.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.AdministrativeServices.administrative_services;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.printer_type2.Printer;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** The government services of administrative_services, each from its menu row. */
@RunWith(RobolectricTestRunner.class)
public class GovernmentServicesTest {

    /**
     * The screen under test, reached again in setUp before every test; every helper and test taps
     * and reads through it.
     */
    administrative_services services;

    @Before
    public void setUp() throws Exception {
        // Opens the administrative services entry from the home screen that Screens.signedIn()
        // returns.
        services = Screens.fromHome(Screens.signedIn(), R.string.administrative_services);
    }

    // Asks for the quote with the button, pays it, checks the credit deducted and the receipt.
    List<String> quoteAndPay(int button, String total, String... lines) throws Exception {
        // Credit is read before the tap, so the check that follows measures the deduction rather
        // than a fixed balance; this lets a test call quoteAndPay twice in a row.
        double credit = Backend.start().credit("1001");
        // The shared Printer instance is cleared before each quote, because quoteAndPay can run
        // more than once in one test.
        Printer.getInstance().clear();
        tap(services, button);
        Dialog fees = feeDialog();
        // The total is compared as text, so "120" must match total(fees) exactly; the same string
        // is parsed later for the credit check.
        assertEquals(total, total(fees));
        List<String> receipt = pay(fees);
        // Worked case: with 1500 before and a quote of "120", the credit must now be 1380, within
        // 0.001.
        assertEquals(credit - Double.parseDouble(total), Backend.start().credit("1001"), 0.001);
        // List.contains matches whole elements, so each expected line must equal a receipt line
        // exactly, leading spaces included; the failure message prints the full receipt.
        for (String line : lines) assertTrue(receipt.toString(), receipt.contains(line));
        return receipt;
    }

    void backToServices() throws Exception {
        // Takes the intent that services started after payment; its "keyR" extra must be "13".
        Intent result = Screens.nextStarted(services);
        assertEquals("13", result.getStringExtra("keyR"));
        // Opens the Result screen from that intent and compares its R.id.result text with the
        // expected success text.
        Result end = Screens.open(result);
        assertEquals("تم الدفع بنجاح", ((TextView) end.findViewById(R.id.result)).getText().toString());
    }

    // The form is refused: the fill-all-fields message, no quote, nothing charged.
    void refused() throws Exception {
        // The latest toast must be the fill-all-fields string, and no dialog may have been shown
        // at all.
        assertEquals(services.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // 1500 is the credit each test starts with, the same base the Bluetooth test uses (1500 −
        // 120 = 1380), so any charge would break this.
        assertEquals(1500, Backend.start().credit("1001"), 0.001);
    }

    @Test
    public void theBackArrowReturnsToTheMenu() throws Exception {
        // Each pair holds a menu row and the id of the toolbar on the form that row opens.
        int[][] formsAndToolbars = {{R.id.adm_national_id, R.id.toolbar_national_IDCard},
                {R.id.adm_extract_success, R.id.toolbar_extract_success}, {R.id.adm_external_doc, R.id.toolbar_externalDocument}};
        for (int[] form : formsAndToolbars) {
            tap(services, form[0]);
            // After the back arrow the form's toolbar must be gone and its menu row shown again,
            // so the next pair starts from the menu.
            tapBackArrow(services, form[1]);
            assertNull(services.findViewById(form[1]));
            assertTrue(services.findViewById(form[0]).isShown());
        }
    }

    @Test
    public void passport() throws Exception {
        tap(services, R.id.adm_passport);
        type(services, R.id.name_in_passport, "Samir Adel", R.id.national_id_passport, "28001011234567",
                R.id.profession_passport, "Engineer");
        quoteAndPay(R.id.done_passport, "120", "  جواز سفر", " تكلفة الخدمة : 120");
        backToServices();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void passportReceiptOnABluetoothPrinter() throws Exception {
        // The returned stream collects whatever is sent to the Bluetooth printer this test sets
        // up.
        ByteArrayOutputStream received = Screens.bluetoothPrinter();
        tap(services, R.id.adm_passport);
        type(services, R.id.name_in_passport, "Samir Adel", R.id.national_id_passport, "28001011234567",
                R.id.profession_passport, "Engineer");
        // Payment goes through the dialog's passport_send button directly instead of quoteAndPay,
        // followed by the printer choice.
        tap(services, R.id.done_passport);
        feeDialog().findViewById(R.id.passport_send).performClick();
        Screens.pickBluetoothPrinter();
        // Waits until any byte reaches the printer; the bytes themselves are not checked, only the
        // charge that follows.
        Screens.waitFor(() -> received.size() > 0);
        // 1500 − 120 for the passport fee leaves 1380.
        assertEquals(1380, Backend.start().credit("1001"), 0.001);
    }

    @Test
    public void urgentNationalIdCard() throws Exception {
        tap(services, R.id.adm_national_id);
        ((Spinner) services.findViewById(R.id.spinner_nationalID)).setSelection(1);
        // The spinner is set to position 1 before typing; with that choice the quote must be 130.
        type(services, R.id.name_in_national, "Samir Adel", R.id.nationalID_in_national, "28001011234567",
                R.id.clientNum_in_national, "01001234567");
        quoteAndPay(R.id.done_national, "130", "  بطاقة الرقم القومى", " تكلفة الخدمة : 130");
    }

    @Test
    public void examSuccessStatement() throws Exception {
        tap(services, R.id.adm_extract_success);
        type(services, R.id.name_inextract, "Mona Adel", R.id.qualifaction_in_extract, "Secondary",
                R.id.schoolName_in_extract, "El Nasr", R.id.sitting_in_extract, "55123", R.id.report_in_extract, "Grades",
                R.id.org_in_extrct, "University", R.id.userAddress_in_extract, "Cairo");
        quoteAndPay(R.id.done_extract, "40", "  استخراج بيان نجاح", " تكلفة الخدمة : 40");
        backToServices();
    }

    @Test
    public void externalDocumentation() throws Exception {
        tap(services, R.id.adm_external_doc);
        type(services, R.id.name_in_external, "Mona Adel", R.id.nationaID_in_external, "30103051234567",
                R.id.motherName_in_external, "Hoda", R.id.clientNum_in_external, "01001234567");
        // The birth date is picked through pickDate, not typed, before the quote is asked for.
        pickDate(services, R.id.birthDate_in_external);
        quoteAndPay(R.id.done_externalDoc, "50", "  توثيق خارجية شهادات ميلاد مميكنة", " تكلفة الخدمة : 50");
    }

    @Test
    public void firstBirthCertificate() throws Exception {
        tap(services, R.id.adm_first_birth);
        type(services, R.id.name_in_firstBirth, "Mona Adel", R.id.nationalD_in_firstBirth, "30103051234567",
                R.id.gov_in_firstBirth, "Cairo", R.id.mothername_In_firstBirth, "Hoda", R.id.clientNum_in_firstBirth, "01001234567");
        pickDate(services, R.id.date_in_firstBirth);
        quoteAndPay(R.id.pay_in_firstBirth, "25", "  شهادة ميلاد أول مرة", " تكلفة الخدمة : 25");
    }

    @Test
    public void mechanizedBirthCertificate() throws Exception {
        tap(services, R.id.adm_mech_birth);
        type(services, R.id.name_in_mech_birth, "Mona Adel", R.id.nationalID_in_mech_birth, "30103051234567",
                R.id.motherName_in_mechnical_birth, "Hoda", R.id.clientNum_in_mechnical_birth, "01001234567");
        pickDate(services, R.id.date_in_mech_birth);
        quoteAndPay(R.id.done_mechnical_birth, "30", "  قيد ميلاد مميكن", " تكلفة الخدمة : 30");
    }

    @Test
    public void mechanizedDeathCertificate() throws Exception {
        tap(services, R.id.adm_death);
        type(services, R.id.name_deceased, "Adel Samir", R.id.mother_deceased, "Hoda",
                R.id.nationalID_deseased, "25001011234567", R.id.clientNum_in_death, "01001234567");
        pickDate(services, R.id.date_death);
        quoteAndPay(R.id.done_death, "30", "  شهادة وفاة مميكنة", " تكلفة الخدمة : 30");
        // The next customer on the same form gets a fee dialog of their own.
        type(services, R.id.name_deceased, "Nadia Omar");
        quoteAndPay(R.id.done_death, "30", "  شهادة وفاة مميكنة");
    }

    @Test
    public void mechanizedDivorceRecord() throws Exception {
        tap(services, R.id.adm_divorce);
        type(services, R.id.husband_name_in_divorce, "Adel Samir", R.id.wifeName_in_Divorce, "Hoda Ali",
                R.id.nationalID_husband_divorce, "27001011234567", R.id.nationalID_wife_divorce, "28001011234567",
                R.id.client_num_in_divorse, "01001234567", R.id.gov_divorce, "Giza");
        pickDate(services, R.id.date_in_divorce);
        quoteAndPay(R.id.done_divorce, "35", "  قيد طلاق ممكين", " تكلفة الخدمة : 35");
    }

    @Test
    public void mechanizedMarriageRecord() throws Exception {
        tap(services, R.id.adm_marriage);
        type(services, R.id.husband_name_mar, "Adel Samir", R.id.husbandMother, "Nadia", R.id.national_id_husband, "27001011234567",
                R.id.wife_name_mar, "Hoda Ali", R.id.wifeMother, "Salwa", R.id.nationa_id_wife, "28001011234567",
                R.id.clientNum_marr, "01001234567");
        pickDate(services, R.id.date_marriage);
        quoteAndPay(R.id.pay_marriage, "35", "  قيد زواج مميكن", " تكلفة الخدمة : 35");
    }

    @Test
    public void marriageRecordWithoutDateIsRefused() throws Exception {
        tap(services, R.id.adm_marriage);
        type(services, R.id.husband_name_mar, "Adel Samir", R.id.husbandMother, "Nadia", R.id.national_id_husband, "27001011234567",
                R.id.wife_name_mar, "Hoda Ali", R.id.wifeMother, "Salwa", R.id.nationa_id_wife, "28001011234567",
                R.id.clientNum_marr, "01001234567");
        // The fields match mechanizedMarriageRecord but pickDate is skipped, so the empty date
        // alone must cause refused().
        tap(services, R.id.pay_marriage);
        refused();
    }

    @Test
    public void familyRecord() throws Exception {
        tap(services, R.id.adm_family);
        type(services, R.id.nationalId_in_family, "28001011234567", R.id.phone_in_family, "01001234567");
        // With only national id and phone filled, the form must be refused.
        tap(services, R.id.done_family_restrication);
        refused();
        // The remaining fields are then filled on the same form, and the same button now yields a
        // quote.
        type(services, R.id.name_in_family, "Samir Adel", R.id.num_wives_in_family, "1", R.id.name_wives_in_family, "Hoda Ali",
                R.id.nationalID_wives_in_family, "28501011234567", R.id.num_child_in_family, "2", R.id.name_child_in_family, "Omar, Laila");
        // The quote reads "45" but the receipt's cost line must read "45.0", and the client name
        // line is checked too.
        quoteAndPay(R.id.done_family_restrication, "45", "  استخراج قيد عائلي", " اسم العميل : Samir Adel", " تكلفة الخدمة : 45.0");
        backToServices();
    }

    @Test
    public void commercialRegisterExtract() throws Exception {
        tap(services, R.id.adm_commercial_reg);
        type(services, R.id.name_in_commercial, "Nour Trading", R.id.regNum_in_commercial, "44871",
                R.id.clientNum_in_commercial, "01001234567");
        // Here the register number line is checked instead of the cost line.
        quoteAndPay(R.id.done_commercial, "66", "  مستخرج سجل تجارى", " رقم السجل التجارى : 44871");
        backToServices();
    }

    @Test
    public void idAlex() throws Exception {
        tap(services, R.id.adm_id_alex);
        type(services, R.id.name_in_id_alex, "Samir Adel", R.id.nationalID_in_id_alex, "28001011234567",
                R.id.clientNum_in_id_alex, "01001234567");
        quoteAndPay(R.id.done_id_alex, "55", "  بطاقة رقم قومى - الإسكندرية", " تكلفة الخدمة : 55");
        backToServices();
    }
}
