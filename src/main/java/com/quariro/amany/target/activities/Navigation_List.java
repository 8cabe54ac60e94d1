/*
 * Shows a single screen, chosen by the Intent extra "k", inside the container processes_activiity.
 * onCreate builds every fragment held in the fields up front, then walks an if-else chain of
 * string keys and commits a replace for the fragment that matches. The key "nearPosition" instead
 * starts location_nearest and leaves the container empty. The key "AddAgent" passes arguments to
 * its fragment before showing it. A key that matches no branch leaves the container empty.
 */
package com.quariro.amany.target.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quariro.amany.target.R;
import com.quariro.amany.target.fragments.fragment_navigation.frg_AddAgent;
import com.quariro.amany.target.fragments.fragment_navigation.frg_Add_subscription;
import com.quariro.amany.target.fragments.fragment_navigation.frg_CompanyInvoices;
import com.quariro.amany.target.fragments.fragment_navigation.frg_add_new_subscription;
import com.quariro.amany.target.fragments.fragment_navigation.frg_changePrint;
import com.quariro.amany.target.fragments.fragment_navigation.frg_collected_commission;
import com.quariro.amany.target.fragments.fragment_navigation.frg_creditAgent;
import com.quariro.amany.target.fragments.fragment_navigation.frg_daily_credit;
import com.quariro.amany.target.fragments.fragment_navigation.frg_language;
import com.quariro.amany.target.fragments.fragment_navigation.frg_move_credit;
import com.quariro.amany.target.fragments.fragment_navigation.frg_newTicket;
import com.quariro.amany.target.fragments.fragment_navigation.frg_new_report;
import com.quariro.amany.target.fragments.fragment_navigation.frg_payCompanyInvoices;
import com.quariro.amany.target.fragments.fragment_navigation.frg_profileUSer;
import com.quariro.amany.target.fragments.fragment_navigation.frg_report_process;
import com.quariro.amany.target.fragments.fragment_navigation.frg_reports_number;
import com.quariro.amany.target.fragments.fragment_navigation.frg_returned_reports;
import com.quariro.amany.target.fragments.fragment_navigation.frg_sendMyPlace;
import com.quariro.amany.target.fragments.fragment_navigation.frg_showTickets;
import com.quariro.amany.target.fragments.fragment_navigation.frg_speed;
import com.quariro.amany.target.fragments.fragment_navigation.frg_upload_receipt;
import com.quariro.amany.target.fragments.fragment_navigation.frg_view_receipt;

/**
 * Has no callbacks or state beyond onCreate; all of its behaviour runs once, when the activity is
 * created.
 */
public class Navigation_List extends AppCompatActivity {


    /**
     * One field per fragment. Each is created in onCreate whether or not the key selects it, and
     * at most one of them is ever placed in the container.
     */
    frg_changePrint frgChangePrint ;frg_upload_receipt frg_upload_receipt  ;frg_sendMyPlace frg_sendMyPlace ;
    frg_AddAgent frgAddAgent ; frg_creditAgent frgCreditAgent ; frg_newTicket frg_newTicket ;
    frg_profileUSer frg_profileUSer ; frg_language frg_language ; frg_move_credit frg_move_credit;
    frg_view_receipt frg_view_receipt ; frg_report_process frg_repoet_process ;
    frg_new_report new_report ; frg_collected_commission frg_collected_commission ; frg_showTickets frg_showTickets ;
    frg_Add_subscription addSubscription ; frg_speed frgSpeed ; frg_add_new_subscription frg_add_new_subscription ;
    frg_reports_number frg_reports_number ; frg_daily_credit frg_daily_credit ; frg_returned_reports frg_returned_reports;
    frg_payCompanyInvoices frg_payCompanyInvoices ;  frg_CompanyInvoices frg_CompanyInvoices ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide processes_activiity, the single container that every branch
        // below replaces.
        setContentView(R.layout.activity_processes);

        // Every fragment is instantiated before the key is read, so the branches below only pick a
        // field; the instances that are not selected are never attached.
        frg_language = new frg_language() ;
        frg_profileUSer = new frg_profileUSer() ;
        frg_upload_receipt = new frg_upload_receipt() ;
        frg_move_credit = new frg_move_credit() ;
        frg_repoet_process = new frg_report_process() ;
        frg_view_receipt = new frg_view_receipt() ;
        frg_newTicket = new frg_newTicket() ;
        frg_showTickets = new frg_showTickets() ;
        frgChangePrint = new frg_changePrint() ;
        frg_sendMyPlace = new frg_sendMyPlace() ;
        frgAddAgent = new frg_AddAgent() ;
        frgCreditAgent = new frg_creditAgent() ;
        new_report = new frg_new_report() ;
        frg_collected_commission = new frg_collected_commission() ;
        addSubscription = new frg_Add_subscription() ;
        frgSpeed = new frg_speed() ;
        frg_add_new_subscription = new frg_add_new_subscription() ;
        frg_reports_number = new frg_reports_number() ;
        frg_payCompanyInvoices = new frg_payCompanyInvoices();
        frg_CompanyInvoices = new frg_CompanyInvoices() ;
        frg_daily_credit = new frg_daily_credit() ;
        frg_returned_reports = new frg_returned_reports() ;

        // The Intent must carry "k", since equals is called on it without a null check. The
        // comparison is case sensitive, so "Processes" matches no branch.
        String key = getIntent().getStringExtra("k");

        // Branches are tested in order and stop at the first equal key, and each opens and commits
        // its own transaction at once. For example, "transferCredit" fails the first three tests
        // and places frg_move_credit.
        if (key.equals("processes")){

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity , frg_repoet_process);
            ft.commit();

        }else if (key.equals("changeLang")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frg_language);
            ft.commit();
        }else if (key.equals("profileUser")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frg_profileUSer);
            ft.commit();
        }
        else if (key.equals("transferCredit")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity , frg_move_credit);
            ft.commit();
        }
        else if (key.equals("viewReceipts")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frg_view_receipt);
            ft.commit();
        }
        else if (key.equals("openTicket")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frg_newTicket);
            ft.commit();
        }
        else if (key.equals("showTicket")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frg_showTickets);
            ft.commit();
        }

        else if (key.equals("uploadRec")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frg_upload_receipt);
            ft.commit();
        }
        else if (key.equals("changePrint")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frgChangePrint);
            ft.commit();
        }

        else if (key.equals("sendPlace")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frg_sendMyPlace);
            ft.commit();
        }else if (key.equals("nearPosition")){
            // This branch opens another activity instead of a fragment, so this activity stays
            // beneath location_nearest with an empty container.
            Intent intent = new Intent(this  , location_nearest.class) ;
            startActivity(intent);
        }
        else if (key.equals("AddAgent")){
            // typeOp "inSystem" is set as the fragment's arguments before the transaction commits,
            // so the fragment can read it once attached. Fragment refuses setArguments after it
            // has been added and its state saved.
            Bundle bundle = new Bundle() ;
            bundle.putString("typeOp" , "inSystem");
            frgAddAgent.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frgAddAgent );
            ft.commit();
        }
        else if (key.equals("creditAgent")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frgCreditAgent);
            ft.commit();
        }

        else if (key.equals("collectedCom")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frg_collected_commission);
            ft.commit();
        }
        else if (key.equals("newReports")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  new_report);
            ft.commit();
        }else if (key.equals("reportDay")){
            // Key names and fragment names do not pair one to one (for example "reportDay" places
            // frg_reports_number), so when adding or renaming keys go by this chain, not by the
            // names.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frg_reports_number);
            ft.commit();
        }

        else if (key.equals("daily")){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frg_daily_credit);
            ft.commit();
        }
        else if (key.equals("returnedReports")){
            // This is the last branch and no else follows, so an unknown key leaves only the bare
            // layout on screen.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;
            ft.replace(R.id.processes_activiity ,  frg_returned_reports);
            ft.commit();
        }
    }
}
