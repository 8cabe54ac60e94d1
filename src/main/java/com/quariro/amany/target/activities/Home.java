/*
 * Builds the agent's home screen and routes taps to other screens. `onCreate` first applies the
 * saved language, then inflates the layout. It shows the stored user name and requests the credit.
 * It then fills two parallel lists, grid titles and the Intents they open, through `addCategory`.
 * The grid adapter reports a tap back through `click` with a position, which picks the matching
 * Intent. The drawer is built from `TITLES`, and a drawer position indexes `KEYS` to choose the
 * "k" extra sent to `Navigation_List`.
 */
package com.quariro.amany.target.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.AdministrativeServices.PaymentGovernmentServices;
import com.quariro.amany.target.activities.AdministrativeServices.administrative_services;
import com.quariro.amany.target.activities.Advertisment.Broker;
import com.quariro.amany.target.activities.AirCharge.category_airCharge;
import com.quariro.amany.target.activities.BuyLines.CategoryBuyLines;
import com.quariro.amany.target.activities.Channels.ChanelCategory;
import com.quariro.amany.target.activities.ChargeCards.category_chargeCard;
import com.quariro.amany.target.activities.CompanyInvoices.CompanyInvoice;
import com.quariro.amany.target.activities.Donation.Donations;
import com.quariro.amany.target.activities.Donation.Donations2;
import com.quariro.amany.target.activities.Eduction.CategoryEduction;
import com.quariro.amany.target.activities.Faka.CategoryFaka;
import com.quariro.amany.target.activities.FinancialTransaction.Financial_transactions_category;
import com.quariro.amany.target.activities.FinancialTransaction.OneCardInquiry;
import com.quariro.amany.target.activities.GeneralFacilities.GeneralFacilitiesCategory;
import com.quariro.amany.target.activities.Gigat.AddGigatEnquiry;
import com.quariro.amany.target.activities.Insurances.CategoryInsurances;
import com.quariro.amany.target.activities.InternetBills.Internet_bills_categories;
import com.quariro.amany.target.activities.LandPhone.CategoryLandPhone;
import com.quariro.amany.target.activities.Notification.NotificationList;
import com.quariro.amany.target.activities.Offers.Offers;
import com.quariro.amany.target.activities.OnlinePayment.CategoryOnlinePayment;
import com.quariro.amany.target.activities.Performa.PerformaInquiry;
import com.quariro.amany.target.activities.SellerService.SellerServiceCategory;
import com.quariro.amany.target.adapter.adapter_recycle_home;
import com.quariro.amany.target.model.HomeModel;
import com.quariro.amany.target.model.api;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The main screen: the agent's name and credit, the grid of payment categories, and the drawer
 * of the agent's own screens (Navigation_List, extra "k").
 */
public class Home extends AppCompatActivity implements adapter_recycle_home.Click_Item {

    // drawer entries: Navigation_List's "k" keys and their titles
    static final String[] KEYS = {"processes", "newReports", "returnedReports", "reportDay", "daily", "transferCredit",
            "AddAgent", "creditAgent", "collectedCom", "openTicket", "showTicket", "uploadRec", "viewReceipts",
            "profileUser", "changeLang", "changePrint", "sendPlace", "nearPosition"};
    /**
     * Must stay the same length and order as `KEYS`: drawer row i shows `TITLES[i]` but sends
     * `KEYS[i]`. An extra title without a key would throw `ArrayIndexOutOfBoundsException` when
     * tapped.
     */
    static final int[] TITLES = {R.string.nav_processes, R.string.nav_newReports, R.string.nav_returnedReports,
            R.string.nav_reportDay, R.string.nav_daily, R.string.nav_transferCredit, R.string.nav_addAgent,
            R.string.nav_creditAgent, R.string.nav_collectedCom, R.string.nav_openTicket, R.string.nav_showTicket,
            R.string.nav_uploadRec, R.string.nav_viewReceipts, R.string.nav_profile, R.string.nav_changeLang,
            R.string.nav_changePrint, R.string.nav_sendPlace, R.string.nav_nearPosition};

    /**
     * Grid labels, kept index-aligned with `screens`. `addCategory` is the only place either list
     * grows, and it appends to both.
     */
    ArrayList<HomeModel> categories = new ArrayList<>();
    /**
     * Intent for each grid cell. Each one is built once in `onCreate` and started again on every
     * tap of that cell.
     */
    ArrayList<Intent> screens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before `setContentView` so the inflated layout and every `getString` below resolve
        // in the saved language. Called after inflation, the views would keep the previous
        // locale's text.
        loadLanguage();
        setContentView(R.layout.activity_home);
        final DrawerLayout drawer = findViewById(R.id.drawer_home);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle(R.string.app_name);
        toolbar.setNavigationIcon(R.drawable.account_circle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `START` is the leading edge, so the drawer moves to the right side under a
                // right-to-left locale such as the default "ar".
                drawer.openDrawer(Gravity.START);
            }
        });

        // Missing values fall back to an empty name and to "0" for id and token.
        SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        ((TextView) findViewById(R.id.home_name)).setText(preferences.getString("userName", ""));
        // The credit `TextView` is handed to `api.getCredit` together with the stored id and
        // token, which are "0" when none is saved.
        new api(this).getCredit(preferences.getString("userid", "0"), preferences.getString("usertoken", "0"),
                (TextView) findViewById(R.id.home_credit));

        // Call order here sets both grid order and the position that `click` receives. Only the
        // mobile bills screen gets an extra, the string "false" under "keyCheck".
        addCategory(R.string.mobile_bills, new Intent(this, Mobile_bills.class).putExtra("keyCheck", "false"));
        addCategory(R.string.air_charge, new Intent(this, category_airCharge.class));
        addCategory(R.string.charge_cards, new Intent(this, category_chargeCard.class));
        addCategory(R.string.home_faka, new Intent(this, CategoryFaka.class));
        addCategory(R.string.home_buyLines, new Intent(this, CategoryBuyLines.class));
        addCategory(R.string.internet_bills, new Intent(this, Internet_bills_categories.class));
        addCategory(R.string.home_addSubscription, new Intent(this, AddSupscription.class));
        addCategory(R.string.home_addGigat, new Intent(this, AddGigatEnquiry.class));
        addCategory(R.string.home_performa, new Intent(this, PerformaInquiry.class));
        addCategory(R.string.bills_without_service, new Intent(this, Bills_without_service_category.class));
        addCategory(R.string.landPhone, new Intent(this, CategoryLandPhone.class));
        addCategory(R.string.general_facilities, new Intent(this, GeneralFacilitiesCategory.class));
        addCategory(R.string.Financial_transactions, new Intent(this, Financial_transactions_category.class));
        addCategory(R.string.oneCard, new Intent(this, OneCardInquiry.class));
        addCategory(R.string.home_education, new Intent(this, CategoryEduction.class));
        addCategory(R.string.home_insurances, new Intent(this, CategoryInsurances.class));
        addCategory(R.string.home_companyInvoices, new Intent(this, CompanyInvoice.class));
        addCategory(R.string.home_donations, new Intent(this, Donations.class));
        addCategory(R.string.home_donations2, new Intent(this, Donations2.class));
        addCategory(R.string.administrative_services, new Intent(this, administrative_services.class));
        addCategory(R.string.home_governmentFees, new Intent(this, PaymentGovernmentServices.class));
        addCategory(R.string.home_onlinePayment, new Intent(this, CategoryOnlinePayment.class));
        addCategory(R.string.channels, new Intent(this, ChanelCategory.class));
        addCategory(R.string.home_broker, new Intent(this, Broker.class));
        addCategory(R.string.home_products, new Intent(this, RequestProducts.class));
        addCategory(R.string.offers, new Intent(this, Offers.class));
        addCategory(R.string.home_sellerServices, new Intent(this, SellerServiceCategory.class));
        addCategory(R.string.home_notifications, new Intent(this, NotificationList.class));

        RecyclerView recyclerView = findViewById(R.id.recycle_home);
        // Three columns. The adapter below is given the same 3.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter_recycle_home adapter = new adapter_recycle_home(this, categories, 3);
        // Registers this activity so the adapter's taps arrive in `click`.
        adapter.setlistner(this);
        recyclerView.setAdapter(adapter);

        ArrayList<String> titles = new ArrayList<>();
        // Titles are resolved here, after `loadLanguage`, so the drawer follows the saved
        // language.
        for (int title : TITLES) {
            titles.add(getResources().getString(title));
        }
        ListView menu = findViewById(R.id.nav_home);
        menu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closing first means the drawer is already shut when the user comes back to this
                // screen.
                drawer.closeDrawers();
                // Position maps straight into `KEYS`, so this depends on `TITLES` and `KEYS` being
                // in the same order.
                startActivity(new Intent(Home.this, Navigation_List.class).putExtra("k", KEYS[position]));
            }
        });
    }

    private void addCategory(int title, Intent screen) {
        // Every cell uses the same icon; only the title differs.
        categories.add(new HomeModel(getResources().getString(title), R.drawable.target));
        screens.add(screen);
    }

    @Override
    public void click(String s, int po) {
        // `po` is the grid position, the same index used in `categories`; `s` is not used. A
        // position outside 0..27 would throw `IndexOutOfBoundsException`.
        startActivity(screens.get(po));
    }

    private void loadLanguage() {
        // Language code comes from the "lang" preferences under "key_lang", defaulting to "ar"
        // when nothing is saved.
        Locale locale = new Locale(getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar"));
        // Changes the JVM default locale for the whole process, not just this activity.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // The fresh `Configuration` carries only the locale and is pushed into this activity's
        // resources, which later resource lookups use.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
