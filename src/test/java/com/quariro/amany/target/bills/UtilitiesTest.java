/*
 * Runs the utility-bill, insurance and company-invoice flows. In each, an inquiry screen opens a
 * separate pay screen showing the customer name and total, and the pay tap starts a Result that
 * FinancialTest's result helper checks. The class also reuses FinancialTest's type and receipt
 * helpers and repeats its setUp. The credit is therefore read against 1500 and the receipt against
 * transaction number 100001. provider walks the utilities menu down to the inquiry of the first
 * listed provider, and insurance does the same for the insurance entry.
 */
package com.quariro.amany.target.bills;

import static com.quariro.amany.target.bills.EducationTest.text;
import static com.quariro.amany.target.bills.FinancialTest.receipt;
import static com.quariro.amany.target.bills.FinancialTest.result;
import static com.quariro.amany.target.bills.FinancialTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.CompanyInvoices.CompanyInvoice;
import com.quariro.amany.target.activities.CompanyInvoices.CompanyInvoicesPay;
import com.quariro.amany.target.activities.GeneralFacilities.GeneralFacilitiesCategory;
import com.quariro.amany.target.activities.GeneralFacilities.GeneralFacilitiesCompanies;
import com.quariro.amany.target.activities.GeneralFacilities.GeneralFacilitiesEnquiry;
import com.quariro.amany.target.activities.GeneralFacilities.GeneralFacilitiesPay;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Insurances.CategoryInsurances;
import com.quariro.amany.target.activities.Insurances.InquiryInsurances;
import com.quariro.amany.target.activities.Insurances.PayInsurances;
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

/** Electricity, water and gas bills, an Allianz premium, a company invoice. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    Backend backend;
    Home home;

    @Before
    public void setUp() {
        home = Screens.signedIn();
        backend = Backend.start();
        // Cleared so the receipt check sees only this test's printout.
        Printer.getInstance().clear();
    }

    /** Home → utilities → the kind of bill → its first provider → the inquiry. */
    GeneralFacilitiesEnquiry provider(int kind) throws Exception {
        GeneralFacilitiesCategory category = Screens.fromHome(home, R.string.general_facilities);
        category.findViewById(kind).performClick();
        GeneralFacilitiesCompanies companies = Screens.open(Screens.nextStarted(category));
        RecyclerView list = companies.findViewById(R.id.recycleElect);
        // The list is used only once it has an adapter.
        Screens.waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        // A RecyclerView creates view holders only during layout. Without measure and layout at
        // this phone-sized frame, findViewHolderForAdapterPosition(0) would return null.
        list.layout(0, 0, 1080, 1920);
        // Position 0 is the first provider, and its card view is the part that takes the click.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardDon).performClick();
        return Screens.open(Screens.nextStarted(companies));
    }

    @Test
    public void electricityBillIsPaidAndResultReturnsToTheProviders() throws Exception {
        GeneralFacilitiesEnquiry enquiry = provider(R.id.electricityBills);
        // The inquiry's title must show the name of the provider that was picked.
        assertEquals("جنوب القاهرة", text(enquiry, R.id.title_elct));
        type(enquiry, R.id.num_elect, "4100200300");
        enquiry.findViewById(R.id.enquiry_elect).performClick();
        GeneralFacilitiesPay pay = Screens.open(Screens.nextStarted(enquiry));
        assertEquals("خالد يوسف", text(pay, R.id.name_elect));
        // The total is compared as shown, and the credit check below subtracts the same 212.5 from
        // 1500.
        assertEquals("212.5", text(pay, R.id.total_elect));

        pay.findViewById(R.id.pay_elect).performClick();
        Result result = result(pay, "25");
        assertEquals(1500 - 212.5, backend.credit("1001"), 0.001);
        assertTrue(receipt(), receipt().contains("100001"));

        // Exit on the Result must start the providers screen again. That screen must then list two
        // providers, which the wait below checks.
        result.findViewById(R.id.exit).performClick();
        GeneralFacilitiesCompanies companies = Screens.open(Screens.nextStarted(result));
        RecyclerView list = companies.findViewById(R.id.recycleElect);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void unknownSubscriberGetsItsMessage() throws Exception {
        GeneralFacilitiesEnquiry enquiry = provider(R.id.waterBills);
        type(enquiry, R.id.num_elect, "1234");
        enquiry.findViewById(R.id.enquiry_elect).performClick();
        // An unknown subscriber number only raises this toast, and no pay screen is awaited.
        Screens.waitFor(() -> "No Invoice For This Number".equals(ShadowToast.getTextOfLatestToast()));
    }

    InquiryInsurances insurance() throws Exception {
        CategoryInsurances category = Screens.fromHome(home, R.string.home_insurances);
        category.findViewById(R.id.InsurancesAllianz).performClick();
        // Leads to the inquiry of the insurance category entry that both insurance tests use.
        return Screens.open(Screens.nextStarted(category));
    }

    @Test
    public void allianzPremiumIsPaid() throws Exception {
        InquiryInsurances inquiry = insurance();
        inquiry.findViewById(R.id.show_details_inqInsurances).performClick();
        // The first tap, with the number still empty, must only raise the fill_all_f toast.
        assertEquals(inquiry.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        type(inquiry, R.id.insuranceNumber, "AZ-10077");
        inquiry.findViewById(R.id.show_details_inqInsurances).performClick();
        PayInsurances pay = Screens.open(Screens.nextStarted(inquiry));
        assertEquals("هالة مصطفى", text(pay, R.id.insuranceCustomerName));
        // The premium total of 1205 shown here is the same amount the credit check later
        // subtracts.
        assertEquals("1205", text(pay, R.id.totalInsur));

        pay.findViewById(R.id.payInsurance).performClick();
        result(pay, "200");
        assertEquals(1500 - 1205, backend.credit("1001"), 0.001);
        assertTrue(receipt(), receipt().contains("100001"));
    }

    @Test
    public void expiredSecretKeyOnPaySendsTheAgentToLogin() throws Exception {
        InquiryInsurances inquiry = insurance();
        type(inquiry, R.id.insuranceNumber, "AZ-10077");
        inquiry.findViewById(R.id.show_details_inqInsurances).performClick();
        // The token expires only after the inquiry tap, so the inquiry ran with a valid one. The
        // pay screen opened next works with the expired token.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("usertoken", "expired").apply();
        PayInsurances pay = Screens.open(Screens.nextStarted(inquiry));
        pay.findViewById(R.id.payInsurance).performClick();
        assertEquals(Login.class.getName(), Screens.nextStarted(pay).getComponent().getClassName());
        // 1500 remaining shows that the refused payment took nothing.
        assertEquals(1500, backend.credit("1001"), 0.001);
    }

    @Test
    public void companyInvoiceIsPaid() throws Exception {
        CompanyInvoice inquiry = Screens.fromHome(home, R.string.home_companyInvoices);
        type(inquiry, R.id.phone_company, "01000000000");
        inquiry.findViewById(R.id.enquiry_invoice).performClick();
        // The first number has no invoice. The same screen is then reused with a second number.
        Screens.waitFor(() -> "No Invoice For This Number".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) inquiry.findViewById(R.id.phone_company)).setText("01001234567");
        inquiry.findViewById(R.id.enquiry_invoice).performClick();
        CompanyInvoicesPay pay = Screens.open(Screens.nextStarted(inquiry));
        // The invoice total of 503 shown here is what must leave the credit.
        assertEquals("503", text(pay, R.id.total_companyInvoice));
        pay.findViewById(R.id.pay_companyInvoice).performClick();
        result(pay, "20");
        assertEquals(1500 - 503, backend.credit("1001"), 0.001);
        assertTrue(receipt(), receipt().contains("100001"));
    }
}
