/*
 * Registration form that creates a new agent account. It is used either from inside the app by a
 * signed-in centre or, when the "typeOp" extra is "outSystem", from outside before login. init
 * sets up the views, the English/Arabic spinner and the stored credentials, and typeOp decides the
 * toolbar title, the back target and the request body. add validates every field in a fixed order
 * (non-empty, mobile length, national ID length, email pattern) before posting with Volley,
 * showing a non-cancelable progress dialog that each exit path dismisses. An image picked through
 * onActivityResult is decoded into a Bitmap and logged as Base64.
 */
package com.quariro.amany.target.activities.SellerService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewCenter extends AppCompatActivity {

    Button add;
    /**
     * Input views for the account; their text is copied into the matching String fields each time
     * add runs.
     */
    EditText Agent_Name, Agent_Password, Agent_center_Name, Agent_full_Name, Agent_Email, Agent_Mobile, Agent_NationalIdNumber;
    /**
     * Language is set from the spinner in add and sent as "en" or "ar".
     */
    String AgentName, AgentPassword, AgentCenterName, AgentFullName, AgentEmail, AgentMobile, AgentNationalIDNumber, Language;
    TextView titleToolbar;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    Locale locale;
    Spinner lang_Spinner;
    ArrayList<String> lang;
    /**
     * typeOp comes from the launching intent. CenterID and SecretKey are copies of the stored user
     * id and token.
     */
    String CenterID, SecretKey, typeOp;
    /**
     * Holds the last image decoded in onActivityResult.
     */
    Bitmap bitmap;
    private SharedPreferences preferences;
    /**
     * Read in init from "userinfo", each with "0" as the fallback; they are sent only when typeOp
     * is not "outSystem".
     */
    String token, userID ;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the stored language.
        loadLanguage();
        setContentView(R.layout.activity_create_new_center);

        init();
        onclick();
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into memory, then Base64-encodes the bytes. The
     * DEFAULT flag inserts a line break every 76 output characters.
     */
    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        return android.util.Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled; a cancelled pick or a null intent leaves
        // bitmap unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    // An IOException from decoding the URI is only printed, and bitmap keeps its
                    // earlier value.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    String s = imageToString(bitmap);
                    // Logs the whole encoded image, which for a full-quality JPEG can be a very
                    // long string.
                    Log.e("TAG", "image :  " + s);
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

        }

    }

    private void init() {
        progressDialog = new ProgressDialog(this);
        toolbar = findViewById(R.id.toolbar_addAgent);
        // The spinner shows "English" then "Arabic"; add maps these exact labels to language
        // codes.
        lang = new ArrayList<>();
        lang.add("English");
        lang.add("Arabic");
        Agent_Name = findViewById(R.id.Agent_Name);
        Agent_Password = findViewById(R.id.Agent_Password);
        Agent_center_Name = findViewById(R.id.Agent_center_Name);
        Agent_full_Name = findViewById(R.id.Agent_full_Name);
        Agent_Email = findViewById(R.id.Agent_Email);
        Agent_Mobile = findViewById(R.id.Agent_Mobile);
        Agent_NationalIdNumber = findViewById(R.id.Agent_NationalIdNumber);
        titleToolbar = findViewById(R.id.title);
        add = findViewById(R.id.Add_Agent_Button);
        lang_Spinner = findViewById(R.id.lang_Spinner);


            // The stored id and token are read even for outside registration, where they are not
            // sent.
            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
            token = preferences.getString("usertoken", "0");
            userID = preferences.getString("userid", "0");
            CenterID = userID;
            SecretKey = token;


        // Unlike the other screens, only "en" and "ar" set an icon; any other stored code leaves
        // the toolbar without a navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // A non-empty adapter starts with position 0 selected, so Language is "en" unless the user
        // picks Arabic.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, lang);
        arrayAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        lang_Spinner.setAdapter(arrayAdapter);


        // This single value also decides the back target in onclick and whether credentials go
        // into the request in add.
        typeOp = getIntent().getStringExtra("typeOp");
        if (typeOp.equals("outSystem")) {
            titleToolbar.setText(getResources().getString(R.string.createAcc));
        }
    }

    private void onclick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                // Outside registration goes back to Login; otherwise back goes to Home, reusing an
                // existing instance through the flags.
                if (typeOp.equals("outSystem")) {
                    intent = new Intent(CreateNewCenter.this, Login.class);
                } else
                    intent = new Intent(CreateNewCenter.this, Home.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });


        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline taps show notConnect_internet and never open the progress dialog.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    add();

                } else {
                    Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void add() {

        // The dialog cannot be cancelled by back or an outside touch, so each branch below must
        // dismiss it itself.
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


            // Maps the visible spinner label to the code sent to the server.
            if (lang_Spinner.getSelectedItem().toString().equals("English")) {
                Language = "en";
            } else if (lang_Spinner.getSelectedItem().toString().equals("Arabic")) {
                Language = "ar";
            }

            // Every field must be non-empty; otherwise the dialog is dismissed and fill_all_f is
            // shown.
            if (!AgentName.equals("") &&
                    !AgentPassword.equals("") &&
                    !AgentCenterName.equals("") &&
                    !AgentFullName.equals("") &&
                    !AgentEmail.equals("") &&
                    !AgentMobile.equals("") &&
                    !AgentNationalIDNumber.equals("") &&
                    !AgentCenterName.equals("")
            ) {

                // Only the character count is checked. For example, "0101234567" has 10 characters
                // and shows num_11, while any 11-character text passes this step.
                if (AgentMobile.length()!=11){
                    progressDialog.dismiss();
                    Toast.makeText(this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();
                }

                else if (AgentNationalIDNumber.length()!=14){
                    progressDialog.dismiss();
                    Toast.makeText(this, getResources().getString(R.string.num_14), Toast.LENGTH_LONG).show();
                }

                else if (!AgentEmail.matches(emailPattern)) {
                    progressDialog.dismiss();
                    Toast.makeText(this, getResources().getString(R.string.invalidemail), Toast.LENGTH_LONG).show();
                }

                else {
                    // A new queue is built for each valid submission.
                    RequestQueue queue = Volley.newRequestQueue(this);
                    JSONObject object = new JSONObject();

                    try {
                        object.put("UserName", AgentName);
                        object.put("Password", AgentPassword);
                        // The keys are sent exactly as spelled here, including CeneterName and
                        // IsUserHaveAscretKey below.
                        object.put("CeneterName", AgentCenterName);
                        object.put("FullName", AgentFullName);
                        object.put("EmailAddress", AgentEmail);
                        object.put("Mobile", AgentMobile);
                        object.put("NationalIdNumber", AgentNationalIDNumber);
                        object.put("Language", Language);

                        // A signed-in centre sends its id and token, while outside registration
                        // sends only the false flag and no credentials.
                        if (!typeOp.equals("outSystem")) {
                            object.put("CenterId", userID);
                            object.put("SecretKey", token);
                        } else {
                            object.put("IsUserHaveAscretKey", false);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }

                    final JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                            "https://www.isp-service.example//api/Agents/Create", object, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String res = response.getString("Response");
                                Log.e("** response", response.toString());

                                // Success opens Login or Home without flags, so this screen stays
                                // in the back stack underneath.
                                if (res.equals("Success")) {
                                    Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.added), Toast.LENGTH_SHORT).show();

                                    Intent intent;

                                    if (typeOp.equals("outSystem")) {
                                        intent = new Intent(CreateNewCenter.this, Login.class);
                                    } else {
                                        intent = new Intent(CreateNewCenter.this, Home.class);
                                    }

                                    startActivity(intent);
                                } else if (res.equals("Error")) {
                                    String msg = response.getString("Message");
                                    // The two duplicate messages are matched exactly and replaced
                                    // with localised text; any other message is shown as the
                                    // server sent it.
                                    if (msg.equals("Duplicate Phone Number")){
                                        Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.phoneExist), Toast.LENGTH_SHORT).show();
                                    }
                                    else if (msg.equals("Duplicate NationalId Number")){
                                        Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.nationalidExist), Toast.LENGTH_SHORT).show();
                                    }

                                    else
                                        Toast.makeText(CreateNewCenter.this, msg, Toast.LENGTH_SHORT).show();

                                    progressDialog.dismiss();

                                } else {
                                    Toast.makeText(CreateNewCenter.this, res, Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                            // Runs after every branch, so the dialog is closed even on the success
                            // path, which does not dismiss it inside its branch.
                            progressDialog.dismiss();

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // An exact class match: TimeoutError shows notConnect, ServerError
                            // shows err_try, and any other error shows try_again.
                            if(error.getClass().equals(TimeoutError.class) ){
                                Toast.makeText(CreateNewCenter.this , getResources().getString(R.string.notConnect) ,Toast.LENGTH_LONG).show();
                            }
                            else if (error.getClass().equals(ServerError.class)){
                                Toast.makeText(CreateNewCenter.this , getResources().getString(R.string.err_try) ,Toast.LENGTH_LONG).show();
                            }
                            else
                                Toast.makeText(CreateNewCenter.this , getResources().getString(R.string.try_again) ,Toast.LENGTH_LONG).show();


                            Log.e("** response", error.toString());

                            progressDialog.dismiss();
                        }
                    });

                    objectRequest.setShouldCache(false);
                    // A 10000 ms timeout, half that of the other forms; with max retries at -1,
                    // Volley does not resend the POST after a timeout.
                    objectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0));
                    queue.add(objectRequest);

                }


            } else {
                progressDialog.dismiss();
                Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
        }

    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        String lang_code;
        SharedPreferences sharedpreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // With no saved choice this returns "ar", which gives the right-arrow toolbar icon.
        lang_code = sharedpreferences.getString("key_lang", "ar");
        return lang_code;
    }

}
