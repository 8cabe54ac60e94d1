/*
 * Presents an agent creation form, checks the input locally, and sends it as JSON to the Agents
 * Create endpoint with Volley. The typeOp argument selects the mode: "outSystem" changes the
 * toolbar title, leaves the stored id and token out of the payload, and sends navigation to Login
 * rather than Home. onCreateView applies the saved language, then init binds the views and calls
 * assign, which loads the stored credentials, fills the language spinner and reads typeOp. onClick
 * then wires the back arrow and the add button, and add shows a blocking progress dialog that each
 * outcome closes again.
 */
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_AddAgent extends Fragment {

    private Spinner lang_Spinner;
    private EditText Agent_Name, Agent_Password, Agent_center_Name, Agent_full_Name, Agent_Email, Agent_Mobile,
            Agent_NationalIdNumber,city,gov,village;
    /**
     * Plain copies of the form text, taken afresh each time add runs.
     */
    private String AgentName, AgentPassword, AgentCenterName, AgentFullName,City,Governate,Village, AgentEmail, AgentMobile,
            AgentNationalIDNumber, SecretKey,Language, CenterID;
    private ProgressDialog progressDialog;
    /**
     * token and userID come from the "userinfo" preferences, defaulting to "0"; typeOp comes from
     * the fragment arguments.
     */
    private String token, userID, typeOp;
    private Button add;
    private Toolbar toolbar;
    private TextView titleToolbar;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before inflation so the form's strings are resolved in the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_add_agent, container, false);
        init(view);
        onClick();
        return view;
    }

    private void init(View view){
        toolbar = view.findViewById(R.id.toolbar_addAgent);
        Agent_Name = view.findViewById(R.id.Agent_Name);
        Agent_Password = view.findViewById(R.id.Agent_Password);
        Agent_center_Name = view.findViewById(R.id.Agent_center_Name);
        Agent_full_Name = view.findViewById(R.id.Agent_full_Name);
        Agent_Email = view.findViewById(R.id.Agent_Email);
        Agent_Mobile = view.findViewById(R.id.Agent_Mobile);
        Agent_NationalIdNumber = view.findViewById(R.id.Agent_NationalIdNumber);
        titleToolbar = view.findViewById(R.id.title);
        add = view.findViewById(R.id.Add_Agent_Button);
        lang_Spinner = view.findViewById(R.id.lang_Spinner);
        city = view.findViewById(R.id.city);
        gov = view.findViewById(R.id.gov);
        village = view.findViewById(R.id.village);

        // assign uses the views found above, so it has to run last.
        assign();
    }

    private  void assign(){

        progressDialog = new ProgressDialog(getActivity());
        // Display names only; add maps the selected one back to "en" or "ar" by comparing these
        // exact texts.
        ArrayList<String> arr_lang = new ArrayList<String>();
        arr_lang.add("English");
        arr_lang.add("Arabic");

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("usertoken", "0");
        userID = sharedPreferences.getString("userid", "0");
        CenterID = userID;
        SecretKey = token;

        // Only "en" and "ar" set an arrow; any other saved code leaves the toolbar without a
        // navigation icon.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        ArrayAdapter<String> spinnerArrayAdapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arr_lang);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lang_Spinner.setAdapter(spinnerArrayAdapter);

        // The fragment must be created with arguments holding "typeOp". Both the bundle and the
        // value are used without null checks, here and in the click handlers.
        Bundle bundle = getArguments();
        typeOp = bundle.getString("typeOp");
        if (typeOp.equals("outSystem")){
            titleToolbar.setText(getResources().getString(R.string.createAcc));
        }
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;
                // Back leads to Login in "outSystem" mode and to Home otherwise, with flags asking
                // to clear the existing stack.
                if (typeOp.equals("outSystem")){
                    intent = new Intent(getActivity(), Login.class);
                }else{
                      intent = new Intent(getActivity(), Home.class);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity first, so an offline press shows a message instead of
                // starting the request.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    add();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns the bytes as Base64 text, which
     * includes line breaks under the DEFAULT flag.
     */
    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        byte[] imgByte = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(imgByte, Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == 1 && resultCode == Activity.RESULT_OK && data !=null){
            Uri uri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                String image = imageToString(bitmap);
                Log.e("TAG","image :  "+image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void add(){

        // The dialog cannot be cancelled by the user, so each branch below, including the final
        // catch, dismisses it itself.
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        try {
            AgentName = Agent_Name.getText().toString();
            AgentPassword = Agent_Password.getText().toString();
            AgentCenterName = Agent_center_Name.getText().toString();
            AgentFullName = Agent_full_Name.getText().toString();
            AgentEmail = Agent_Email.getText().toString();
            AgentMobile = Agent_Mobile.getText().toString();
            AgentNationalIDNumber = Agent_NationalIdNumber.getText().toString();
            City = city.getText().toString();
            Governate = gov.getText().toString();
            Village = village.getText().toString();

            // Maps the spinner's display text to the code the server expects; with only two items
            // in the adapter, one branch always matches.
            if (lang_Spinner.getSelectedItem().toString().equals("English")) {
                Language = "en";
            } else if (lang_Spinner.getSelectedItem().toString().equals("Arabic")) {
                Language = "ar";
            }

            // Every field is required; a blank one stops here with the fill-all message before any
            // format checks.
            if (AgentName.equals("")  || AgentPassword.equals("") || AgentCenterName.equals("") ||
                    AgentFullName.equals("") || AgentEmail.equals("") || AgentMobile.equals("") || AgentNationalIDNumber.equals("")
                    || City.equals("") || Governate.equals("") || Village.equals("") ) {

                Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            } else {


                if (AgentMobile.length() != 11) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();

                } else if (AgentNationalIDNumber.length() != 14) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.num_14), Toast.LENGTH_LONG).show();
                } else if (!AgentEmail.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.invalidemail), Toast.LENGTH_LONG).show();

                } else {

                    // A new request queue is created on each press that passes validation.
                    RequestQueue queue = Volley.newRequestQueue(getActivity());


                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("UserName", AgentName);
                        postData.put("Password", AgentPassword);
                        postData.put("CeneterName", AgentCenterName);
                        postData.put("FullName", AgentFullName);
                        postData.put("EmailAddress", AgentEmail);
                        postData.put("Mobile", AgentMobile);
                        postData.put("NationalIdNumber", AgentNationalIDNumber);
                        postData.put("Language", Language);
                        // Outside "outSystem" mode the payload identifies the creating center by
                        // the stored user id and token; "outSystem" sends only the false flag
                        // instead.
                        if (!typeOp.equals("outSystem")) {
                            postData.put("CenterId", userID);
                            postData.put("SecretKey", token);
                        }else {
                            postData.put("IsUserHaveAscretKey",false);
                        }
                        postData.put("City",City);
                        postData.put("Governorate",Governate);
                        postData.put("Village",Village);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }


                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                            "https://www.billing-api.example//api/Agents/Create", postData,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    // The screen may have been left while the request was pending.
                                    if (!isAdded()) return;
                                    try {
                                        // The body's "Response" field decides the outcome:
                                        // "Success", "Error" with a "Message", or any other value,
                                        // which is shown as is.
                                        String responseValue = response.getString("Response");
                                        if (responseValue.equals("Success")){
                                            Toast.makeText(getActivity(), getResources().getString(R.string.added),
                                                    Toast.LENGTH_SHORT).show();
                                            Intent intent;
                                          // The Success destination is Home outside "outSystem"
                                          // mode and Login within it.
                                          if (!typeOp.equals("outSystem")){
                                               intent = new Intent(getActivity(), Home.class);
                                          }else{
                                              intent = new Intent(getActivity(), Login.class);
                                          }
                                          startActivity(intent);
                                        }else if (responseValue.equals("Error")){
                                            String message = response.getString("Message");
                                            // The two duplicate messages are matched by exact text
                                            // and replaced with localized strings; any other
                                            // message is shown unchanged.
                                            if (message.equals("Duplicate Phone Number")){
                                                Toast.makeText(getActivity(),getResources().getString(R.string.phoneExist),Toast.LENGTH_SHORT).show();
                                            }else if (message.equals("Duplicate NationalId Number")){
                                                Toast.makeText(getActivity(),getResources().getString(R.string.nationalidExist),Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                                            }
                                            progressDialog.dismiss();
                                        }else {
                                            Toast.makeText(getActivity(),responseValue,Toast.LENGTH_SHORT).show();
                                            progressDialog.dismiss();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                    }


                                    // Runs after every branch that did not return early, so it
                                    // also closes the dialog on the Success path, which has no
                                    // dismiss of its own.
                                    progressDialog.dismiss();
                                }
                            },
                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (!isAdded()) return;

                                    // Compares exact classes rather than using instanceof, so a
                                    // subclass of either error falls through to the generic
                                    // message.
                                    if (error.getClass().equals(TimeoutError.class)) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                                    } else if (error.getClass().equals(ServerError.class)) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                    }
                                    Log.e("** response", error.toString());
                                    progressDialog.dismiss();
                                }
                            });


                    // The response is not cached, so each press reaches the server.
                    jsonObjReq.setShouldCache(false);
                    // Sets a 10000 ms timeout, a retry count below zero and a zero backoff
                    // multiplier. Volley counts the first retry as 1, which exceeds the maximum,
                    // so a timed-out request is reported rather than resent.
                    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                            -1,
                            0.0f));

                    //// Adding request to request queue
                    queue.add(jsonObjReq);
                }
            }

        } catch (Exception ex) {
            // Any exception while reading, validating or building the request lands here; the
            // dialog is closed and the fill-all message is shown.
            progressDialog.dismiss();
            Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Uses the code from getLangCode, defaulting to "ar", as both the JVM default locale and the
     * resources configuration locale.
     */
    private  void loadLanguage(){
        //language en or ar :
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang","ar");
    }

}
