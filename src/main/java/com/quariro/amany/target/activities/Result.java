/*
 * Shows the outcome screen after a payment or charge, then sends the user back to the matching
 * service screen. onCreate applies the saved language and reads the "keyR" code from the launching
 * intent. One if-chain picks the fixed Arabic message for that code and stores, in fields, the
 * extras the return trip needs (type, SpinnerPosition, title). The exit button's listener runs a
 * second if-chain over the same code to choose the destination activity and pass those fields on.
 * A new code needs a case in both chains; otherwise it gets the generic message and returns to
 * Home.
 */
package com.quariro.amany.target.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.AdministrativeServices.administrative_services;
import com.quariro.amany.target.activities.AirCharge.air_charge;
import com.quariro.amany.target.activities.Channels.ChanelCategory;
import com.quariro.amany.target.activities.ChargeCards.charge_cards_retrofit;
import com.quariro.amany.target.activities.FinancialTransaction.ActiveOrangeMoney;
import com.quariro.amany.target.activities.FinancialTransaction.OneCardInquiry;
import com.quariro.amany.target.activities.FinancialTransaction.PayEgyptBank;
import com.quariro.amany.target.activities.GeneralFacilities.GeneralFacilitiesCompanies;
import com.quariro.amany.target.activities.InternetBills.Internet_bills_categories;
import com.quariro.amany.target.activities.InternetBills.Internet_bills_inquire;
import com.quariro.amany.target.activities.LandPhone.Land_phone_bill;
import com.quariro.amany.target.activities.LandPhone.NewLineLand;

import java.util.Locale;

public class Result extends AppCompatActivity {

    TextView result;
    Button exit;
    /**
     * value holds the keyR code that both chains test; title is set only for code 4, where typeR
     * arrives as a String.
     */
    String value, title, key;
    Locale locale;
    /**
     * type comes from the int extra typeR for codes 1 and 2 and is 0 when that extra is absent;
     * SpinnerPosition is filled only for code 2 and otherwise stays 0.
     */
    int type, SpinnerPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so that the layout below is inflated with
        // the stored locale's resources.
        loadLanguage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        result = findViewById(R.id.result);
        exit = findViewById(R.id.exit);

        // This single code selects both the message here and, in the exit listener, the screen to
        // return to.
        value = getIntent().getStringExtra("keyR");

        if (value.equals("1")) {// transfer credit
            result.setText("تم الشحن بنجاح");
            type = getIntent().getIntExtra("typeR", 0);
            Log.e("*** typpe", type + "");

        } else if (value.equals("2")) {//charge cards
            result.setText("تم ارسال كود الشحن بنجاح");
            type = getIntent().getIntExtra("typeR", 0);
            // For code 2 both the card type and the spinner index are kept so they can be handed
            // back to the card screen on exit.
            SpinnerPosition = getIntent().getIntExtra("SpinnerPosition", 0);

        } else if (value.equals("3")) {// pay land phone bill
            result.setText("تم دفع فاتورة التليفون الارضي بنجاح");

        } else if (value.equals("4")) {// pay internet bill
            result.setText("تم دفع فاتورة الانترنت بنجاح");
            // Here typeR is read as a String, unlike codes 1 and 2, which read it as an int; it is
            // forwarded under the name title on exit.
            title = getIntent().getStringExtra("typeR");

        } else if (value.equals("5")) {// pay mobile bill
            result.setText("تم دفع فاتورة اتصالات بنجاح");

        }else if (value.equals("6")) {// pay mobile bill
            result.setText("تم دفع فاتورة أورانج بنجاح");

        }else if (value.equals("7")) {// pay mobile bill
            result.setText("تم دفع فاتورة فودافون بنجاح");

        }else if (value.equals("90")) {// pay mobile bill
            result.setText("تم دفع فاتورة أتصالات بنجاح");

        } else if (value.equals("15")) {//charge without services
            result.setText("تم دفع الفاتورة بنجاح");

        } else if (value.equals("12")) {//charge money transfer
            result.setText("تم التحويل بنجاح");

        } else if (value.equals("20")) {
            result.setText("تم دفع الفاتورة بنجاح");

        } else if (value.equals("21")) {
            result.setText("تم شحن الجيجات بنجاح");

        } else if (value.equals("25")) {//pay general facilities bills
            result.setText("تم دفع الفاتورة بنجاح");
        }
        else if (value.equals("77")) {
            result.setText("تم الدفع بنجاح");

        } else if (value.equals("79")) {
            result.setText("تم الدفع بنجاح");

        } else if (value.equals("27")) {
            result.setText("تم الدفع بنجاح");

        } else if (value.equals("78")) {
            result.setText("تم الدفع بنجاح");

        } else if (value.equals("13")) {//administrative services
            result.setText("تم الدفع بنجاح");

        }else if (value.equals("125") || value.equals("126") || value.equals("127")) {
            result.setText("تم دفع الفاتورة بنجاح");

        }else  if (value.equals("34")){
                result.setText("تم الدفع بنجاح");
        }

        else
            result.setText("تم الدفع بنجاح");
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Each branch picks the screen for the code captured in onCreate. For example,
                // value "2" with typeR 3 and SpinnerPosition 1 opens charge_cards_retrofit with
                // key_card 3 and SpinnerPosition 1.
                if (value.equals("1")) {// transfer credit
                    intent = new Intent(Result.this, air_charge.class);
                    Log.e("*** type", type + "");
                    intent.putExtra("key", type);

                } else if (value.equals("2")) {//charge cards
                    intent = new Intent(Result.this, charge_cards_retrofit.class);
                    intent.putExtra("key_card", type);
                    intent.putExtra("SpinnerPosition", SpinnerPosition);

                } else if (value.equals("3")) {// pay land phone bill
                    intent = new Intent(Result.this, Land_phone_bill.class);

                } else if (value.equals("4")) {// pay internet bill
                    intent = new Intent(Result.this, Internet_bills_inquire.class);
                    intent.putExtra("title", title);

                } else if (value.equals("5")) {//pay mobile bill
                    intent = new Intent(Result.this, Mobile_bills.class);
                    // The mobile bill codes 5, 6, 7 and 90 all open Mobile_bills with keyCheck
                    // "true" and keyType set to the code itself, which tells that screen which of
                    // the four codes finished.
                    intent.putExtra("keyCheck", "true");
                    intent.putExtra("keyType", "5");

                } else if (value.equals("6")) {//pay mobile bill
                    intent = new Intent(Result.this, Mobile_bills.class);
                    intent.putExtra("keyCheck", "true");
                    intent.putExtra("keyType", "6");

                } else if (value.equals("7")) {//pay mobile bill
                    intent = new Intent(Result.this, Mobile_bills.class);
                    intent.putExtra("keyCheck", "true");
                    intent.putExtra("keyType", "7");

                }else if (value.equals("90")) {//pay mobile bill
                    intent = new Intent(Result.this, Mobile_bills.class);
                    intent.putExtra("keyCheck", "true");
                    intent.putExtra("keyType", "90");

                } else if (value.equals("20")) {
                    intent = new Intent(Result.this, Home.class);

                } else if (value.equals("21")) {
                    intent = new Intent(Result.this, Home.class);

                } else if (value.equals("15")) {//charge without services
                    intent = new Intent(Result.this, Bills_without_service_category.class);

                } else if (value.equals("12")) {//charge money transfer
                    intent = new Intent(Result.this, Home.class);

                }else if (value.equals("25")) {//pay general facilities bills
                    intent = new Intent(Result.this, GeneralFacilitiesCompanies.class);
                    // billsID and billsName are read from this activity's launching intent at
                    // click time rather than stored in fields in onCreate.
                    intent.putExtra("billsID", getIntent().getStringExtra("billsID"));
                    intent.putExtra("billsName", getIntent().getStringExtra("billsName"));

                }else if (value.equals("77")) {
                    intent = new Intent(Result.this, ActiveOrangeMoney.class);

                }else if (value.equals("79")) {
                    intent = new Intent(Result.this, PayEgyptBank.class);

                }else if (value.equals("27")) {
                    intent = new Intent(Result.this, OneCardInquiry.class);

                } else if (value.equals("78")) {
                    intent = new Intent(Result.this, NewLineLand.class);

                } else if (value.equals("125") || value.equals("126") || value.equals("34")) {
                    intent = new Intent(Result.this, Internet_bills_categories.class);


                }else if (value.equals("127")) {
                    intent = new Intent(Result.this, ChanelCategory.class);

                }else if (value.equals("13")) {//administrative_services
                    intent = new Intent(Result.this, administrative_services.class);

                }
                else {
                    intent = new Intent(Result.this, Home.class);

                }
                // Every branch assigns intent, so it is non-null here, and the same clear flags
                // are applied whatever the destination.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a Locale from the stored code, makes it the default and pushes it into the resource
     * configuration so that string and layout lookups follow it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads key_lang from the private "lang" preferences and falls back to "ar" when nothing has
     * been saved.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }
}
