/*
 * Looks up an internet bill before payment. The title in the launching intent picks one of several
 * inquiry flows, and the form's area code, phone number and, for one title, an amount are sent as
 * JSON POSTs through Volley. The user id and token loaded in init, and the service id chosen on
 * click, are kept in fields that the request methods read later. A successful inquiry packs
 * amounts and customer details into extras and starts a pay screen in a cleared task. Failures
 * hide the progress dialog and show a toast, and a rejected key wipes the stored session and opens
 * Login.
 */
package com.quariro.amany.target.activities.InternetBills;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Voucher;
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Internet_bills_inquire extends
		AppCompatActivity {
	/**
	 * Form inputs. govern_code and tel_num are required by every flow. txt_amountWe is read only
	 * by the manual title, where it must parse to an integer of at least 5.
	 */
	EditText govern_code, tel_num, txt_amountWe;
	/**
	 * mobileNum is forwarded as the "mobNum" extra and is only ever set to the empty string here.
	 * serviceID is assigned by the click handler just before each request and read back when
	 * building the pay intent.
	 */
	String mobileNum = "", serviceID;
	String amountWe = "";
	SharedPreferences preferences;
	Button showResults;
	Bundle b;
	/**
	 * userID and token come from the "userinfo" preferences, with "0" as the fallback, and are
	 * sent with every request. titles is the intent's "title" extra and selects the flow.
	 */
	String userID, token, credit, titles;
	LinearLayout linNewWe;

	Toolbar toolbar;
	Locale locale;
	/**
	 * startDate, endDate and userName are written by tedateInquiry_renew and read by serviceCost's
	 * response handler, so they hold data only after the first request of that chain succeeds.
	 * phone_number is captured on each click.
	 */
	String startDate, endDate, userName, phone_number;
	/**
	 * Voucher entries from the renew reply, converted to Voucher objects when the cost reply
	 * arrives.
	 */
	JSONArray jsonArrayVoucher;
	progressDialog progress;
	TextView t_credit, title;
	api api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView, so the inflated layout and the title
		// strings compared in onClick both come from the stored language.
		loadLanguage();
		setContentView(R.layout.activity_bills);
		init();
		onClick();
	}

	private void init() {
		t_credit = (TextView) findViewById(R.id.creditUser_I);
		api = new api(this);
		progress = new progressDialog(this);
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		token = preferences.getString("usertoken", "0");
		userID = preferences.getString("userid", "0");
		// The credit TextView is handed to api.getCredit along with the session values, and the
		// returned string is kept in credit.
		credit = api.getCredit(userID, token, t_credit);
		txt_amountWe = (EditText) findViewById(R.id.amountWe);
		linNewWe = (LinearLayout) findViewById(R.id.linNewWe);

		toolbar = findViewById(R.id.toolbar_internet_bill);
		// Any language other than "en" (the default is "ar") gets the right-pointing back arrow.
		if (getLangCode().equals("en")) {
			toolbar.setNavigationIcon(R.drawable.left__arrow);
		} else {
			toolbar.setNavigationIcon(R.drawable.right__arrow);
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Internet_bills_inquire.this,
						Home.class);
				// Returning Home clears the task, so this inquiry screen is not left on the back
				// stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});


		title = (TextView) findViewById(R.id.toolbar_title);
		govern_code = (EditText) findViewById(R.id.govern_code);
		tel_num = (EditText) findViewById(R.id.tel_num);
		showResults = (Button) findViewById(R.id.show_res);

		b = getIntent().getExtras();
		// The title extra drives everything: every branch in onClick compares against it, and its
		// text must equal a localized resource string exactly to select a flow.
		titles = b.getString("title");
		title.setText(titles);

		// The amount row is shown only for the manual title, the one flow that reads txt_amountWe.
		if (titles.equals(getResources().getString(R.string.manualNewWe))) {
			linNewWe.setVisibility(View.VISIBLE);

		} else {

			linNewWe.setVisibility(View.GONE);

		}
	}

	/**
	 * Binds the results button. Each press re-reads the phone field, checks connectivity, then
	 * walks the title comparisons in order and runs the first matching flow. A title that matches
	 * none of them does nothing and shows no dialog. Each matching branch shows the progress
	 * dialog before sending, and every response path of the request methods must hide it again.
	 */
	private void onClick() {
		showResults.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				phone_number = tel_num.getText().toString();
				if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

				/* ---------------------------------------- etisalat
				-----------------------------------------------*/

					if (titles.equals(getResources().getString(R.string.etisalat))) {

						// Area code and number are both required. An empty field shows a toast and
						// nothing is sent.
						if (govern_code.getText().toString().equals("") || tel_num.getText().toString().equals("")) {
							Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
						} else {
							Log.e("** etislat net", "renew");
							progress.ShowProgressDialog(false);
							// This title uses its own endpoint with a separate body layout.
							// serviceID is set on the field because inquiry_etislat reads it from
							// there rather than taking a parameter.
							serviceID = "36";
							inquiry_etislat();
						}
					} else if (titles.equals(getResources().getString(R.string.linkdotnet))) {
						if (govern_code.getText().toString().equals("") || tel_num.getText().toString().equals("")) {
							Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT)
									.show();
						} else {
							progress.ShowProgressDialog(false);
							serviceID = "8";
							inquiry_internet(serviceID);
						}
					} else if (titles.equals(getResources().getString(R.string.tedata))) {
						if (govern_code.getText().toString().equals("") || tel_num.getText().toString().equals("")) {
							Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT)
									.show();
						} else {
							Log.e("** tedata", "sys");
							progress.ShowProgressDialog(false);
							serviceID = "3";
							inquiry_internet(serviceID);
						}
					} else if (titles.equals(getResources().getString(R.string.tedata_dis))) {
						if (govern_code.getText().toString().equals("") || tel_num.getText().toString().equals("")) {
							Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT)
									.show();
						} else {
							Log.e("** tedata", "dis");

							// This title starts the two-step renew chain, tedateInquiry_renew
							// followed by serviceCost, and the dialog stays up across both
							// requests.
							progress.ShowProgressDialog(false);
							serviceID = "33";
							tedateInquiry_renew(serviceID);
						}
					} else if (titles.equals(getResources().getString(R.string.etislat_kh))) {

						if (govern_code.getText().toString().equals("") || tel_num.getText().toString().equals("")) {
							Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT)
									.show();
						} else {
							Log.e("** etislat net", "kh");

							progress.ShowProgressDialog(false);
							serviceID = "2";
							inquiry_internet(serviceID);
						}
					} else if (titles.equals(getResources().getString(R.string.adsl_nor))) {
						if (govern_code.getText().toString().equals("") || tel_num.getText().toString().equals("")) {
							Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT)
									.show();
						} else {

							progress.ShowProgressDialog(false);
							serviceID = "126";
							inquiry_internet(serviceID);
						}
					} else if (titles.equals(getResources().getString(R.string.distrubutor_nor))) {
						if (govern_code.getText().toString().equals("") || tel_num.getText().toString().equals("")) {
							Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT)
									.show();
						} else {
							progress.ShowProgressDialog(false);
							serviceID = "125";
							inquiry_internet(serviceID);
						}
					} else if (titles.equals(getResources().getString(R.string.newWe))) {
						if (govern_code.getText().toString().equals("") || tel_num.getText().toString().equals("")) {
							Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT)
									.show();
						} else {
							progress.ShowProgressDialog(false);
							serviceID = "195";
							inquiry_internet(serviceID);
						}

					} else if (titles.equals(getResources().getString(R.string.manualNewWe))) {
						if (govern_code.getText().toString().equals("") || tel_num.getText().toString().equals("")
								|| txt_amountWe.getText().toString().equals("")) {
							Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
						} else {
							amountWe = txt_amountWe.getText().toString();
							// The amount is checked as an integer threshold: "4" shows the
							// validate5 toast, while "5" or more proceeds. The value stays in
							// amountWe for inquiry_internet to append to the URL.
							if (Integer.parseInt(amountWe) >= 5) {
								progress.ShowProgressDialog(false);
								serviceID = "196";
								inquiry_internet(serviceID);
							} else {
								Toast.makeText(Internet_bills_inquire.this,
										getResources().getString(R.string.validate5), Toast.LENGTH_SHORT).show();
							}

						}
					} else if (titles.equals(getResources().getString(R.string.alfager))) {
						if (govern_code.getText().toString().equals("") || tel_num.getText().toString().equals("")) {
							Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT)
									.show();
						} else {
							progress.ShowProgressDialog(false);
							serviceID = "211";
							inquiry_internet(serviceID);
						}
					}
				}
				else {
					// The offline check runs before any title branch, so no field validation
					// happens without a connection.
					Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();				}
			}
		});
	}

	/**
	 * Sends the phone, area code, key and agent id to its own invoice endpoint. On "Success" only
	 * Amount is taken from the reply. The cost, commission and name extras are sent empty and
	 * BalancePayable is always true, so the pay screen gets just the amount, phone, area code,
	 * service id and title.
	 */
	private void inquiry_etislat() {

		String getInvoiceurl = "https://www.billing-gateway.example//api/EtisalatMob/GetInvoice";

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("Phone", phone_number);
			jsonObject.put("Gov", govern_code.getText().toString());
			jsonObject.put("SecretKey", token);
			jsonObject.put("AgentId", userID);
		} catch (JSONException e) {
			e.printStackTrace();
			progress.HideProgressDialog();
			Log.e("** errorJsonObject", e.getMessage());

		}

		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST,
				getInvoiceurl,
				jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							Log.e("** response", response.toString());
							String type = response.getString("Response");

							if (type.equals("Success")) {
								String Amount = response.getString("Amount");
								String Message = response.getString("Message");
								Intent intent = new Intent(Internet_bills_inquire.this, Internet_bills_pay.class);
								intent.putExtra("Amount", "" + Amount);
								intent.putExtra("ServiceCost", "");
								intent.putExtra("Commission", "");
								intent.putExtra("EndUserPay", "");
								intent.putExtra("EndUserPay", "");
								intent.putExtra("WillBeDeducted", "");
								intent.putExtra("LasttCredit", "");
								intent.putExtra("Name", "");
								intent.putExtra("phone", tel_num.getText().toString());
								intent.putExtra("gov", govern_code.getText().toString());
								intent.putExtra("serviceID", serviceID);
								intent.putExtra("Title", titles);
								intent.putExtra("BalancePayable", true);
								intent.putExtra("mobNum", mobileNum);
								intent.putExtra("To", "");
								intent.putExtra("From", "");

								// Clearing the task means Back from the pay screen does not return
								// here.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);

								progress.HideProgressDialog();
							} else if (type.equals("Error")) {
								String Message = response.getString("Message");
								Toast.makeText(Internet_bills_inquire.this, Message, Toast.LENGTH_LONG).show();
								progress.HideProgressDialog();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("** error response", e.getMessage());
							progress.HideProgressDialog();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.HideProgressDialog();
						Log.e("** error", error.toString());

						// Errors are matched on exact class, so a subclass of TimeoutError or
						// ServerError falls through to the generic try_again toast.
						if (error.getClass().equals(TimeoutError.class)) {
							Toast.makeText(Internet_bills_inquire.this,
									getResources().getString(R.string.notConnect),
									Toast.LENGTH_LONG).show();
						} else if (error.getClass().equals(
								ServerError.class)) {
							Toast.makeText(
									Internet_bills_inquire.this,
									getResources().getString(R.string.err_try),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									Internet_bills_inquire.this,
									getResources().getString(R.string.try_again),
									Toast.LENGTH_LONG).show();
						}
					}
				});
		// The timeout starts at 50000 ms. The negative retry count is passed straight to Volley.
		request.setRetryPolicy(new DefaultRetryPolicy(50000,
				-1,
				1.0F));
		requestQueue.add(request);
	}

	/**
	 * Queries the shared v2 invoice endpoint for every service id except the two sent to the other
	 * request methods. The body's Phone joins area code and number with a hyphen: "02" and
	 * "12345678" become "02-12345678". CustomerPhone is always empty.
	 */
	private void inquiry_internet(String serviceID) {

		String getInvoiceurl = "https://www.billing-gateway.example//api/v2/InqueryMobServices/GetInvoce";

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("AgentId", userID);
			jsonObject.put("SecretKey", token);
			jsonObject.put("ServiceId", serviceID);
			jsonObject.put("Phone",
					govern_code.getText().toString() + "-" + tel_num.getText().toString());
			jsonObject.put("CustomerPhone", "");
		} catch (JSONException e) {
			e.printStackTrace();
			progress.HideProgressDialog();
		}
		if (titles.equals(getResources().getString(R.string.newWe))) {
			getInvoiceurl = "https://www.billing-gateway.example//api/v2/InqueryMobServices/GetInvoce";
		}
		else if (titles.equals(
				getResources().getString(R.string.manualNewWe))) {
			getInvoiceurl = "https://www.billing-gateway.example//api/v2/InqueryMobServices/GetInvoce";
			// The manual title carries its amount as a query parameter, not in the body. An
			// amountWe of "20" gives a URL ending in "?shhipping_val=20".
			getInvoiceurl = getInvoiceurl + "?shhipping_val=" + amountWe;
		}

		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST,
				getInvoiceurl,
				jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String customerName = "", amountInServiceProvider,
								commission, serviceCostValue, endUserPay, willBeDeducted,
								lastCredit;
						String from = "", to = "", noteDate = "";
						Boolean balancePayable;

						try {
							Log.e("** response inquiry", response.toString());
							// Both Response and Message must be present. A reply lacking either
							// goes to the JSONException branch, which only hides the dialog.
							String type = response.getString("Response");
							String message = response.getString("Message");

							if (type.equals("Success")) {
								// These seven fields are required for every service id, and a
								// missing one aborts the whole success path.
								amountInServiceProvider = response
										.getString("AmountInServiceProvider");
								serviceCostValue = response.getString("ServiceCost");
								commission = response.getString("Commission");
								endUserPay = response.getString("EndUserPay");
								willBeDeducted = response.getString("WillBeDeducted");
								lastCredit = response.getString("LasttCredit");
								balancePayable = response.getBoolean("BalancePayable");

								// Which optional fields are read depends on the service id. Ids
								// not named below send an empty name, To and From.
								if (serviceID.equals("125") || serviceID.equals("126")) {
									customerName = response.getString("CustomerName");
									to = response.getString("To");
									from = response.getString("From");
									mobileNum = "";
								}
								if (serviceID.equals("3")) {
									customerName = response.getString("CustomerName");
									noteDate = response.getString("NoteTheDateOfPayment");
									// The date note arrives as the literal text "null" when
									// absent, and only then are the To and From period fields read
									// for id 3.
									if (noteDate.equals("null")) {
										to = response.getString("To");
										from = response.getString("From");
									}
								}
								if (serviceID.equals("195") || serviceID.equals("8")) {
									customerName = response.getString("CustomerName");
								}
								Intent intent;
								// Ids 195 and 3 open WePayment and all others open
								// Internet_bills_pay. Both receive the same base extras.
								if (serviceID.equals("195") || serviceID.equals("3")) {
									intent = new Intent(Internet_bills_inquire.this,
											WePayment.class);
								} else
									intent = new Intent(Internet_bills_inquire.this,
											Internet_bills_pay.class);

								intent.putExtra("Amount", amountInServiceProvider);
								intent.putExtra("ServiceCost", serviceCostValue);
								intent.putExtra("Commission", commission);
								intent.putExtra("EndUserPay", endUserPay);
								intent.putExtra("WillBeDeducted", willBeDeducted);
								intent.putExtra("LasttCredit", lastCredit);
								intent.putExtra("Name", customerName);
								intent.putExtra("phone", tel_num.getText()
										.toString());
								intent.putExtra("gov", govern_code.getText()
										.toString());
								intent.putExtra("serviceID", serviceID);
								intent.putExtra("Title", titles);

								intent.putExtra("BalancePayable", balancePayable);
								intent.putExtra("mobNum", mobileNum);
								intent.putExtra("To", to);
								intent.putExtra("From", from);
								if (serviceID.equals("3")) {
									String newServiceId = response.getString("NewServiceId");
									intent.putExtra("NewServiceId", newServiceId);
								}
								// Id 195 also needs offer and package lists. Either array falls
								// back to an empty JSON array on any failure, so those extras
								// carry at least "[]", while Status and PrePayment remain
								// required.
								if (serviceID.equals("195")) {
									noteDate = response.getString("NoteTheDateOfPayment");
									String newServiceId = response.getString("NewServiceId");
									JSONArray f;
									String status, preamount;
									try {
										f = response.getJSONArray("Offers");
									} catch (Exception e) {
										f = new JSONArray();
									}

									intent.putExtra("NewServiceId", newServiceId);
									intent.putExtra("Offers", f.toString());
									JSONArray j;
									try {
										j = response.getJSONArray("Packages");
									} catch (Exception e) {
										j = new JSONArray();
									}
									status = response.getString("Status");
									preamount = response.getString("PrePayment");

									intent.putExtra("packages", j.toString());
									intent.putExtra("status", status);
									intent.putExtra("preamount", preamount);
								}

								// Sent for every id, and empty unless id 3 or 195 filled it.
								intent.putExtra("NoteTheDateOfPayment", noteDate);

								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);

								progress.HideProgressDialog();
							} else if (type.equals("Error")) {
								// The match includes the trailing space. On this message the
								// stored token and user id are replaced with "x" and credit with
								// "0", then Login opens in a cleared task.
								if (message.equals("Invalied SecretKey ")) {
									preferences = getSharedPreferences("userinfo",
											MODE_PRIVATE);
									preferences.edit().putString("usertoken", "x").apply();
									preferences.edit().putString("userid", "x").apply();
									preferences.edit().putString("credit", "0").apply();
									Intent intent = new Intent(Internet_bills_inquire.this,
											Login.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);

								} else {
									Toast.makeText(Internet_bills_inquire.this, message,
											Toast.LENGTH_LONG).show();
								}
								progress.HideProgressDialog();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							progress.HideProgressDialog();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.HideProgressDialog();
						Log.e("** err inquiry", error.toString());

						if (error.getClass().equals(TimeoutError.class)) {
							Toast.makeText(Internet_bills_inquire.this,
									getResources().getString(R.string.notConnect),
									Toast.LENGTH_LONG).show();
						} else if (error.getClass().equals(
								ServerError.class)) {
							Toast.makeText(
									Internet_bills_inquire.this,
									getResources().getString(R.string.err_try),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									Internet_bills_inquire.this,
									getResources().getString(R.string.try_again),
									Toast.LENGTH_LONG).show();
						}
					}
				});
		// Starts with a 30000 ms timeout and a zero backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				-1,
				0.0F));
		requestQueue.add(request);
	}

	/**
	 * First step of the renew chain, which asks for renewal details with an empty Voucher field.
	 * Success here is signaled by "Done", not "Success". The customer name, dates and voucher
	 * array are stored in fields, and serviceCost is called with the ServiceId from the reply
	 * first and the clicked id second, so the pay screen gets the original id. Any other type
	 * shows Message and hides the dialog.
	 */
	private void tedateInquiry_renew(String serviceId) {

		String getInvoiceurl = "https://www.billing-gateway.example//api/DisterMob/GetRenewInvoice";

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("Gov", govern_code.getText().toString());
			jsonObject.put("SecretKey", token);
			jsonObject.put("Phone",phone_number);
			jsonObject.put("AgentId", userID);
			jsonObject.put("Voucher", "");

		} catch (JSONException e) {
			e.printStackTrace();
			progress.HideProgressDialog();
			Log.e("** errorJsonObject", e.getMessage());

		}

		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST,
				getInvoiceurl,
				jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {

							String type = response.getString("Response");
							Log.e("** response", response.toString());
							if (type.equals("Done")) {
								JSONObject jsonObjectDetails = response.getJSONObject("CustomerDetails");
								userName = jsonObjectDetails.getString("Name");
								startDate = jsonObjectDetails.getString("StartDate");
								endDate = jsonObjectDetails.getString("EndDate");
								String amount = jsonObjectDetails.getString("Amount");
								jsonArrayVoucher = jsonObjectDetails.getJSONArray("SelectVoucher");
								String r = jsonObjectDetails.getString("ServiceId");

								// The dialog is left showing, and serviceCost's handlers hide it.
								serviceCost(r, serviceId, amount);
							} else {
								String Message = response.getString("Message");
								Toast.makeText(Internet_bills_inquire.this, Message,
										Toast.LENGTH_SHORT).show();
								progress.HideProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progress.HideProgressDialog();
							Log.e("** error response", e.getMessage());

						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.HideProgressDialog();
						Log.e("** error", error.toString());

						if (error.getClass().equals(TimeoutError.class)) {
							Toast.makeText(Internet_bills_inquire.this,
									getResources().getString(R.string.notConnect),
									Toast.LENGTH_LONG).show();
						} else if (error.getClass().equals(
								ServerError.class)) {
							Toast.makeText(
									Internet_bills_inquire.this,
									getResources().getString(R.string.err_try),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									Internet_bills_inquire.this,
									getResources().getString(R.string.try_again),
									Toast.LENGTH_LONG).show();
						}
					}
				});
		// The longest timeout of the three inquiries, 60000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(60000,
				-1,
				1.0F));
		requestQueue.add(request);
	}

	/**
	 * Sets the default locale and pushes it into the resource configuration, so later getString
	 * calls and inflated layouts use the saved language.
	 */
	private void loadLanguage() {
		locale = new Locale(getLangCode());
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
	}

	private String getLangCode() {
		SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
		// Falls back to "ar" when no language was saved.
		return preferences.getString("key_lang", "ar");
	}

	/**
	 * Second step of the renew chain. The reply is told apart by whether it has a "status" key:
	 * with one it is treated as a token problem, and without it the cost details are read.
	 * serviceId is the id sent to the cost service, and servid is the one forwarded to the pay
	 * screen.
	 */
	public void serviceCost(String serviceId, final String servid,
							String Amount) {

		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("usid", userID);
			jsonObject.put("Amount", Amount);
			jsonObject.put("ServiceID", serviceId);

			RequestQueue requestQueue = Volley.newRequestQueue(this);
			// The token travels in the URL path, not in the body.
			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.billing-gateway.example//api/servicesapi/getserviceCost/" + token,
					jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							try {
								Log.e("** response service", response.toString());

								String status = response.getString("status");
								// Only "tookeen not found" resets the session and opens Login. Any
								// other status value only shows a "token error" toast.
								if (status.equals("tookeen not found")) {
									preferences = getSharedPreferences(
											"userinfo", MODE_PRIVATE);
									preferences.edit()
											.putString("usertoken", "x").apply();
									preferences.edit()
											.putString("userid", "x").apply();
									preferences.edit().putString("credit", "0").apply();

									Intent intent = new Intent(Internet_bills_inquire.this,
											Login.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									progress.HideProgressDialog();
								} else {
									progress.HideProgressDialog();
									Toast.makeText(Internet_bills_inquire.this, "token error",
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								// A response without "status" carries the cost details
								try {

									Double cos = response.getDouble("Cost");
									Double r = response.getDouble("returns");

									Double Amnt = Double.parseDouble(Amount);
									// The end-user total is cost plus bill amount, computed as
									// doubles. Cost 10.5 with Amount "100" gives "110.5" for
									// EndUserPay and "10.5" for ServiceCost, and Commission
									// carries "returns" as received.
									Double endUser = cos + Amnt;

									Intent intent = new Intent(
											Internet_bills_inquire.this,
											Internet_bills_pay.class);
									intent.putExtra("Amount", Amount);
									intent.putExtra("ServiceCost", "" + cos);
									intent.putExtra("Commission", "" + r);
									intent.putExtra("EndUserPay", "" + endUser);
									intent.putExtra("WillBeDeducted", "");
									intent.putExtra("LasttCredit", "");
									intent.putExtra("Name", userName);
									intent.putExtra("phone", tel_num.getText().toString());
									intent.putExtra("gov", govern_code.getText().toString());
									intent.putExtra("serviceID", servid);
									intent.putExtra("Title", titles);
									intent.putExtra("mobNum", "");
									intent.putExtra("To", endDate);
									intent.putExtra("From", startDate);

									// A non-empty voucher list sets applyVoucher and sends each
									// entry's "Name" and lowercase "value" keys as Voucher
									// objects. An empty one only sets the flag to false.
									if (jsonArrayVoucher.length() > 0) {
										intent.putExtra("applyVoucher", true);
										ArrayList<Voucher> voucherArrayList = new ArrayList<>();

										for (int i = 0; i < jsonArrayVoucher.length(); i++) {

											Voucher voucher = new Voucher();
											JSONObject jsonObjectVoucher = jsonArrayVoucher.getJSONObject(i);
											voucher.setName(jsonObjectVoucher.getString("Name"));
											voucher.setValue(jsonObjectVoucher.getString("value"));
											voucherArrayList.add(voucher);
										}
										intent.putExtra("applyVoucherList", voucherArrayList);
									} else {
										intent.putExtra("applyVoucher", false);

									}

									// This is a string comparison: only the exact text "0" marks
									// the balance as not payable, so "0.0" still counts as
									// payable.
									if (Amount.equals("0")) {
										intent.putExtra("BalancePayable", false);
									} else
										intent.putExtra("BalancePayable", true);

									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									progress.HideProgressDialog();

								} catch (JSONException e1) {
									// A reply with neither status nor the cost fields lands here.
									// The dialog is hidden and nothing is shown to the user.
									progress.HideProgressDialog();
									Log.e("** err response", e1.toString());
								}
							}

						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progress.HideProgressDialog();
							Log.e("** err service", error.toString());

							// Unlike the inquiry handlers there is no ServerError branch, so
							// server errors get the try_again toast.
							if (error.getClass().equals(TimeoutError.class)) {
								Toast.makeText(Internet_bills_inquire.this,
										getResources().getString(R.string.notConnect),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										Internet_bills_inquire.this,
										getResources().getString(
												R.string.try_again),
										Toast.LENGTH_LONG).show();
							}

						}
					});
			// Caching is off, so a repeated cost query is never answered from Volley's cache.
			request.setShouldCache(false);

			// A 20000 ms timeout with a zero backoff multiplier.
			request.setRetryPolicy(new DefaultRetryPolicy(20000,
					-1,
					0.0F));
			requestQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
			progress.HideProgressDialog();
		}
	}

}
