/*
 * Shows the signed-in user's profile and lets them change their password. onCreateView applies the
 * stored language, binds the views, reads the saved token, user ID and name, and shows a spinner.
 * When online, it posts the credentials through userData; the reply either fills the name, phone
 * and email fields or signals a rejected token. A change-password dialog checks its three fields
 * and calls changePass, which posts the old and new passwords. Both requests share one progress
 * dialog. A rejected token or a successful update sets the stored token and ID to "x" and credit
 * to "0", then opens Login.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_profileUSer extends Fragment {

    TextView name, email, phone;
    Button changePass, doneChange;
    SharedPreferences preferences;
    /**
     * txt_name holds the name cached in preferences, tt_name the name returned by the server.
     */
    String token, userID, txt_name, txt_email, txt_phone, tt_name;
    /**
     * Shared by the initial load and the password change; the response and error listeners of both
     * requests dismiss it.
     */
    ProgressDialog progressDialog;
    String Tag = "frg user profile";
    EditText oldPass, newPass, retryNewPass;
    Toolbar toolbar;
    /**
     * Rebuilt on every tap of the change-password button, and the EditText and button fields are
     * rebound to the newest dialog each time.
     */
    Dialog myDialog;
    Locale locale;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_profileuser, container, false);
        // init creates the progress dialog, so it must run before that dialog is configured below.
        init(view);
        // Missing keys read as "0". The cached name is shown at once and later replaced by the
        // name the server returns.
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        txt_name = preferences.getString("userName", "0");
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The spinner is shown before the connectivity check. The offline branch dismisses it
        // immediately; otherwise userData's listeners close it.
        progressDialog.show();

        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) { userData(); }
        else {progressDialog.dismiss();
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show(); }

        changePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open custom dialog
                myDialog = new Dialog(getActivity());
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myDialog.setContentView(R.layout.dialog_change_password);
                //definition view in dialog
                newPass = (EditText) myDialog.findViewById(R.id.newPass);
                retryNewPass = (EditText) myDialog.findViewById(R.id.retryNewPass);
                oldPass = (EditText) myDialog.findViewById(R.id.oldPass);
                doneChange = (Button) myDialog.findViewById(R.id.doneChange);
                //show dialog
                myDialog.show();

                // The done listener is attached to the button of the dialog just created, so it
                // always acts on that dialog's fields.
                doneChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: connectivity, then all three fields non-empty, then
                        // new and repeated password equal. Each failure shows its own toast, sends
                        // nothing and leaves the dialog open.
                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                            if (!newPass.getText().toString().isEmpty() && !retryNewPass.getText().toString().isEmpty() && !oldPass.getText().toString().isEmpty()) {
                                if (newPass.getText().toString().equals(retryNewPass.getText().toString())) {
                                    progressDialog.setMessage(getResources().getString(R.string.wait));
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.show();
                                    // changePass reads newPass and oldPass when it builds the
                                    // request, so it sends what the fields hold at the moment done
                                    // is tapped.
                                    changePass();
                                } else {
                                    // Mismatched new and repeated passwords show valdPass and send
                                    // no request.
                                    Toast.makeText(getActivity(), getResources().getString(R.string.valdPass), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // Runs after userData has only queued its request. The Volley reply arrives later on the
        // main thread and overwrites this cached name with the server's.
        name.setText(txt_name);
        return view;
    }
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Sets both the process default locale and this context's resource configuration, before
        // the layout is inflated.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return prefs.getString("key_lang", "ar");
    }
    private void init(View view){
        name = (TextView) view.findViewById(R.id.nameNav);
        email = (TextView) view.findViewById(R.id.emailNav);
        phone = (TextView) view.findViewById(R.id.phoneNav);
        changePass = (Button) view.findViewById(R.id.changePassword);
        progressDialog=new ProgressDialog(getActivity());
        toolbar=(Toolbar)view.findViewById(R.id.toolbar_profileUser);
        // Only "en" gets the left arrow; any other code, including the "ar" default, gets the
        // right arrow.
        if(getLangCode().equals("en")){toolbar.setNavigationIcon(R.drawable.left__arrow);}
        else {toolbar.setNavigationIcon(R.drawable.right__arrow);}
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity() , Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

    }
    /**
     * Posts Id and tooken and sorts the reply by whether it has a "status" key. With it, "tookeen
     * not found" logs the user out and any other value shows a generic toast. Without it,
     * getString throws, and the catch block reads mob, email and namen into the views.
     */
    private void userData() {
        // A new request queue is created on every call.
        RequestQueue requestQueue1 = Volley.newRequestQueue(getActivity());
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("Id", userID);
            jsonObject1.put("tooken", token);

        } catch (JSONException e) {
            e.printStackTrace();        }
        String POST_PRODUCTS_BUYS = "https://www.provider-portal.example//api/servicesapi/resladata";
        JsonObjectRequest sendData = new JsonObjectRequest(Request.Method.POST, POST_PRODUCTS_BUYS, jsonObject1,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Throws JSONException when "status" is absent, which is the expected
                            // path for a profile reply.
                            String st = response.getString("status");
                            if (st.equals("tookeen not found")) {
                                // A rejected token clears the stored session: token and user ID
                                // become "x" and credit "0". Login is then started with new-task,
                                // clear-task and clear-top flags.
                                preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(getActivity(), Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            } else {
                                Toast.makeText(getActivity(), "there exist error", Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            Log.e(Tag, ex.toString());

                            // a response without "status" carries the profile data
                            try {
                                // All three keys are read before any setText. If one is missing,
                                // the exception skips every setText and all three views keep their
                                // current text.
                                txt_phone = response.getString("mob");
                                txt_email = response.getString("email");
                                tt_name = response.getString("namen");
                                name.setText(tt_name);
                                phone.setText(txt_phone);
                                email.setText(txt_email);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(Tag, e.toString());
                            }
                        }
                        // Reached after the status branches and the profile branch, so the spinner
                        // from onCreateView closes here on every parsed reply.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag, error.toString());
                // Compares exact classes, so a subclass of TimeoutError or ServerError falls
                // through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                // Closes the spinner on failure as well, whatever the error type.
                progressDialog.dismiss();
            }
        });
        requestQueue1.add(sendData);
    }
    /**
     * Posts Id, tooken, newpassword and oldpassword. "tookeen not found" logs the user out.
     * "updated" closes the dialog, resets the stored session and opens Login. Any other status is
     * shown as a toast while the dialog stays open.
     */
    private void changePass() {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);
            jsonObject.put("newpassword", newPass.getText().toString());
            jsonObject.put("oldpassword", oldPass.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Tag, e.toString());
        }
        String POST_PRODUCTS_BUYS = "https://www.provider-portal.example//api/servicesapi/updatepass";
        JsonObjectRequest sendData = new JsonObjectRequest(Request.Method.POST, POST_PRODUCTS_BUYS, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so the spinner closes whichever branch
                        // follows, including a reply with no status.
                        progressDialog.dismiss();
                        try {
                            String st = response.getString("status");
                            if (st.equals("tookeen not found")) {
                                preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                Intent intent = new Intent(getActivity(), Login.class);
                                preferences.edit().putString("credit", "0").apply();
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);


                            } else if (st.equals("updated")) {
                                // After a successful update the stored token and ID are reset too,
                                // so the user must sign in again, now with the new password.
                                Toast.makeText(getActivity(), "Done change password", Toast.LENGTH_LONG).show();
                                myDialog.dismiss();
                                preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(getActivity(), Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            } else {
                                // Status text the code does not recognise is shown to the user as
                                // the server sent it.
                                Toast.makeText(getActivity(), st, Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException ex) {
                            // A reply without status is only logged; the user sees no message and
                            // the dialog stays open.
                            ex.printStackTrace();
                            Log.e(Tag, ex.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag, error.toString());
                // Same exact-class mapping as in userData: timeout, server error, then anything
                // else.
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
        // Each password change uses its own newly created request queue.
        requestQueue.add(sendData);
    }
}
