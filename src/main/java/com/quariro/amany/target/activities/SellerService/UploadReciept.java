/*
 * A screen where a logged-in user reports a bank deposit: they pick a bank from a list fetched
 * from the server, enter an order number, an amount and a name, attach a PNG or JPEG receipt
 * image, and post it all as JSON. onCreate applies the stored language and binds the views. assign
 * then reads the stored user id and token, shows a blocking progress dialog and calls getBanks,
 * whose reply fills the spinner and sets bankID when a bank is selected. Picking an image goes
 * through request code 1; onActivityResult stores it as a Base64 JPEG in receipt_image, which the
 * done button requires before it parses the amount and calls done(). A "tookeen not found" reply
 * to the bank request clears the stored credentials and opens Login, and a failed bank request
 * returns to Home.
 */
package com.quariro.amany.target.activities.SellerService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Bank;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadReciept extends AppCompatActivity {

    EditText valueReceipt, orderRec,name;
    Button done;
    Toolbar toolbar;
    Spinner spinnerBanks;
    Locale locale;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * receipt_image stays empty until an image has been decoded, and the done button treats an
     * empty value as meaning no image is attached.
     */
    String Tag = "frg upload receipt", token, userID, receipt_image = "";
    /**
     * bankID is set only by the spinner's selection listener and stays 0 until a selection event
     * fires.
     */
    int bankID;
    Bitmap bitmap;
    /**
     * amount is parsed in the done button handler just before done() reads it.
     */
    double amount;
    ImageView imageReceipt, uploadImage;
    /**
     * Positions in arrBank match spinner positions, because the adapter is built from this same
     * list.
     */
    ArrayList<Bank> arrBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadLanguage();
        setContentView(R.layout.activity_upload_reciept);
        init();
        onclick();
    }

    private void init() {

        spinnerBanks = (Spinner) findViewById(R.id.spinnerBank);
        uploadImage = (ImageView) findViewById(R.id.uploadImage);
        valueReceipt = (EditText) findViewById(R.id.value_receipt);
        done = (Button) findViewById(R.id.done_upload);
        toolbar = (Toolbar) findViewById(R.id.toolbar_upload_receipt);
        imageReceipt = (ImageView) findViewById(R.id.imageReceipt);
        orderRec = (EditText) findViewById(R.id.orderNo_receipt);
        // The dialog is created here because assign shows it immediately afterwards.
        progressDialog = new ProgressDialog(this);
        name = (EditText) findViewById(R.id.name_receipt);


        assign();

    }

    private void assign() {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The "0" defaults are used when nothing is stored, and they are sent to the server
        // unchanged.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled, so it stays up until one of the callbacks in getBanks
        // dismisses it.
        progressDialog.show();
        getBanks();
    }

    private void onclick() {

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    // This only tests for empty text, so a field that holds nothing but spaces
                    // still passes.
                    if (!orderRec.getText().toString().equals("") && !valueReceipt.getText().toString().equals("")&&!name.getText().toString().equals("")) {

                        // Fields are checked for emptiness here; a non-numeric amount is
                        // rejected when it is parsed below.
                        if (receipt_image.equals("")) {
                            Toast.makeText(UploadReciept.this, getResources().getString(R.string.addimage), Toast.LENGTH_LONG).show();
                        } else {

                            try {
                                // For example, "12.5" becomes 12.5, while "abc" shows a toast and
                                // returns before the progress dialog is shown, so the dialog is
                                // not left open.
                                amount = Double.parseDouble(valueReceipt.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(UploadReciept.this, getResources().getString(R.string.enterValidAmount), Toast.LENGTH_LONG).show();
                                return;
                            }
                            progressDialog.setMessage(getResources().getString(R.string.wait));
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();

                            done();
                        }

                    } else {
                        Toast.makeText(UploadReciept.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(UploadReciept.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();


                }


            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UploadReciept.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the value onActivityResult checks to recognise this picker's
                // result.
                startActivityForResult(intent, 1);
            }
        });
    }


    private void loadLanguage() {
        // load Language
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {


        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");

    }


    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The image is always re-encoded as JPEG at quality 100, even when the source is a PNG.
        // Base64.DEFAULT wraps the output with line breaks every 76 characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imgByte = outputStream.toByteArray();
        return Base64.encodeToString(imgByte, Base64.DEFAULT);
    }

    private void getBanks() {
        // A new request queue is created on each call.
        RequestQueue queue = Volley.newRequestQueue(this);


        // The request body is a JSON array holding one object with the "Id" and "tooken" keys.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Tag, e.toString());
            progressDialog.dismiss();
        }
        jsonArray.put(jsonObject);


        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, "https://www.provider.example//api/servicesapi/bindddlbanks", jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // The server reports an invalid token by sending this marker string as the
                    // first element; a normal bank object does not equal it, so it takes the else
                    // branch. An empty array makes getString(0) throw, which is caught below: the
                    // dialog is dismissed and the spinner stays empty.
                    if (response.getString(0).equals("tookeen not found")) {

                        progressDialog.dismiss();
                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        // The stored credentials are replaced with "x" and the credit with "0", so
                        // later screens see the user as logged out. NEW_TASK is added to the Login
                        // intent as well.
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit",  "0").apply();
                        Intent intent = new Intent(UploadReciept.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);


                    } else {

                        arrBank = new ArrayList<Bank>(response.length());

                        for (int i = 0; i < response.length(); i++) {

                            // The catch is inside the loop, so a malformed element is skipped and
                            // the remaining elements are still read.
                            try {

                                JSONObject jsonObject = (JSONObject) response.get(i);
                                Bank bank = new Bank();
                                bank.setId(jsonObject.getInt("ID"));
                                bank.setBankName(jsonObject.getString("BankName"));

                                arrBank.add(bank);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(Tag, e.toString());
                                progressDialog.dismiss();
                            }


                        }


                        // R.layout.spinner_item goes in as groupid, the row layout that getView
                        // inflates, and R.id.textSpinner goes to the ArrayAdapter superclass.
                        final SpinnerAdapter dataAdapter = new SpinnerAdapter(UploadReciept.this, R.layout.spinner_item, R.id.textSpinner, arrBank);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerBanks.setAdapter(dataAdapter);
                        spinnerBanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // The position indexes arrBank directly. A Spinner usually reports
                                // its first item once an adapter is set, so bankID tends to take
                                // the first bank's id without any user action.
                                bankID = arrBank.get(position).getId();
                                Log.e(Tag, "resseler id : " + bankID);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });


                        progressDialog.dismiss();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(Tag, e.toString());
                    progressDialog.dismiss();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag, error.toString());
                progressDialog.dismiss();
                // The exact class is compared, so subclasses of these error types, and types such
                // as NoConnectionError, get the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UploadReciept.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UploadReciept.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UploadReciept.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                // Whatever the error type, a failed bank load leaves this screen and returns to
                // Home.
                Intent intent = new Intent(UploadReciept.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        queue.add(arrayRequest);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from request code 1, the image picker, is handled here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            if (data != null) {

                Uri path = data.getData();
                // String.valueOf turns a null type into "null", so toLowerCase cannot throw, and
                // the check below then rejects the file.
                String mimeType = String.valueOf(getContentResolver().getType(path)).toLowerCase();
                Log.e("** mimeType", mimeType);
                // This is a substring match: "image/png" and "image/jpeg" are accepted, while
                // "image/gif" goes to the confirmImage toast.
                if (mimeType.contains("png") || mimeType.contains("jpeg") || mimeType.contains("jpg")) {

                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), path);

                        imageReceipt.setVisibility(View.VISIBLE);
                        uploadImage.setVisibility(View.GONE);
                        imageReceipt.setImageBitmap(bitmap);
                        // receipt_image is only updated after the bitmap has decoded, so an
                        // IOException leaves any earlier image in place.
                        receipt_image = imageToString(bitmap);
                        Log.e(Tag, "image :  " + receipt_image);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } else {
                    Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
                }

            }
        }
    }


    /**
     * Builds the deposit JSON from the current fields plus amount and bankID, then posts it.
     * Reached only from the done button after its checks pass and the progress dialog is shown.
     */
    public void done() {

        Log.e("** imagee", receipt_image);
        final RequestQueue requestQueue = Volley.newRequestQueue(UploadReciept.this);


        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);
            // The amount is sent as a JSON number, not as the text the user typed.
            jsonObject.put("Amount", amount);
            jsonObject.put("Name", name.getText().toString());
            jsonObject.put("image", receipt_image);
            jsonObject.put("OrderNo", orderRec.getText().toString());
            jsonObject.put("bankid", bankID);


        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Log.e(Tag, e.toString());
        }


        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.provider.example//api/servicesapi/SaveDeposite", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server's "status" text is shown to the user as it is. A reply without
                    // "status" throws, which dismisses the dialog and keeps the user on this
                    // screen.
                    String status = response.getString("status");
                    Toast.makeText(UploadReciept.this, status, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(UploadReciept.this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(Tag, e.toString());
                    progressDialog.dismiss();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag, error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UploadReciept.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UploadReciept.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UploadReciept.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });
        // The POST reply is kept out of Volley's cache.
        jsonObjectRequest.setShouldCache(false);
        final int socketTimeout = 60000;
        // A 60000 ms timeout with -1 retries and a 0 backoff means Volley never retries, so a slow
        // upload is not sent twice.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);


    }


    /**
     * Shows each Bank by its bank name in both the closed spinner and its drop-down list.
     */
    public class SpinnerAdapter extends ArrayAdapter<Bank> {

        ArrayList<Bank> list;
        LayoutInflater inflater;
        Activity context;
        int groupid;

        public SpinnerAdapter(Activity context, int groupid,
                                     int resource, ArrayList<Bank> list) {
            super(context, resource, list);


            this.list = list;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // groupid is the row layout that getView inflates.
            this.groupid = groupid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call instead of reusing convertView.
            View itemView = inflater.inflate(groupid, parent, false);
            TextView txteditKind = (TextView) itemView
                    .findViewById(R.id.textSpinner);
            txteditKind.setText(list.get(position).getBankName());

            return itemView;

        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            // Drop-down rows reuse the same layout and text as the closed spinner.
            return getView(position, convertView, parent);
        }
    }
}
