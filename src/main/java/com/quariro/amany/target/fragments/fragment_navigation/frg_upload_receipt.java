package com.quariro.amany.target.fragments.fragment_navigation;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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

/**
 * Drawer twin of activities.SellerService.UploadReciept: bank list (bindddlbanks), then amount,
 * order number, name and the receipt photo posted to SaveDeposite.
 */
public class frg_upload_receipt extends Fragment {

    EditText valueReceipt, orderRec, name;
    Button done;
    Toolbar toolbar;
    Spinner spinnerBanks;
    Locale locale;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    String Tag = "frg upload receipt", token, userID, receipt_image = "";
    int bankID;
    Bitmap bitmap;
    double amount;
    ImageView imageReceipt, uploadImage;
    ArrayList<Bank> arrBank;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.activity_upload_reciept, container, false);
        init(view);
        onclick();
        return view;
    }

    private void init(View view) {
        spinnerBanks = (Spinner) view.findViewById(R.id.spinnerBank);
        uploadImage = (ImageView) view.findViewById(R.id.uploadImage);
        valueReceipt = (EditText) view.findViewById(R.id.value_receipt);
        done = (Button) view.findViewById(R.id.done_upload);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_upload_receipt);
        imageReceipt = (ImageView) view.findViewById(R.id.imageReceipt);
        orderRec = (EditText) view.findViewById(R.id.orderNo_receipt);
        progressDialog = new ProgressDialog(getActivity());
        name = (EditText) view.findViewById(R.id.name_receipt);

        assign();
    }

    private void assign() {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        getBanks();
    }

    private void onclick() {
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    if (!orderRec.getText().toString().equals("") && !valueReceipt.getText().toString().equals("") && !name.getText().toString().equals("")) {
                        if (receipt_image.equals("")) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.addimage), Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                amount = Double.parseDouble(valueReceipt.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.enterValidAmount), Toast.LENGTH_LONG).show();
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
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Home.class);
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
                startActivityForResult(intent, 1);
            }
        });
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imgByte = outputStream.toByteArray();
        return Base64.encodeToString(imgByte, Base64.DEFAULT);
    }

    private void getBanks() {
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Tag, e.toString());
        }
        jsonArray.put(jsonObject);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, "https://www.provider.example//api/servicesapi/bindddlbanks", jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    if (response.length() > 0 && response.getString(0).equals("tookeen not found")) {
                        progressDialog.dismiss();
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        arrBank = new ArrayList<Bank>(response.length());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = (JSONObject) response.get(i);
                                Bank bank = new Bank();
                                bank.setId(jsonObject.getInt("ID"));
                                bank.setBankName(jsonObject.getString("BankName"));
                                arrBank.add(bank);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(Tag, e.toString());
                            }
                        }

                        final SpinnerAdapter dataAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_item, R.id.textSpinner, arrBank);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerBanks.setAdapter(dataAdapter);
                        spinnerBanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                bankID = arrBank.get(position).getId();
                                Log.e(Tag, "bank id : " + bankID);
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
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                // No deposit can be saved without a bank: leave for Home, as UploadReciept does.
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        queue.add(arrayRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Uri path = data.getData();
            String mimeType = getActivity().getContentResolver().getType(path);
            mimeType = mimeType == null ? "" : mimeType.toLowerCase();
            Log.e("** mimeType", mimeType);
            if (mimeType.contains("png") || mimeType.contains("jpeg") || mimeType.contains("jpg")) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), path);
                    imageReceipt.setVisibility(View.VISIBLE);
                    uploadImage.setVisibility(View.GONE);
                    imageReceipt.setImageBitmap(bitmap);
                    receipt_image = imageToString(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void done() {
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);
            jsonObject.put("Amount", amount);
            jsonObject.put("Name", name.getText().toString());
            jsonObject.put("image", receipt_image);
            jsonObject.put("OrderNo", orderRec.getText().toString());
            jsonObject.put("bankid", bankID);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Tag, e.toString());
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.provider.example//api/servicesapi/SaveDeposite", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    Intent intent = new Intent(getActivity(), Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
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
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });
        jsonObjectRequest.setShouldCache(false);
        final int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Bank rows for the spinner, as in UploadReciept.
     */
    public class SpinnerAdapter extends ArrayAdapter<Bank> {

        ArrayList<Bank> list;
        LayoutInflater inflater;
        int groupid;

        public SpinnerAdapter(Activity context, int groupid, int resource, ArrayList<Bank> list) {
            super(context, resource, list);
            this.list = list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.groupid = groupid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = inflater.inflate(groupid, parent, false);
            TextView txteditKind = (TextView) itemView.findViewById(R.id.textSpinner);
            txteditKind.setText(list.get(position).getBankName());
            return itemView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }
    }
}
