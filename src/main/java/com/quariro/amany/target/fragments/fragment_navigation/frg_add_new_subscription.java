/*
 * Shows a form for adding a new subscription contract and sends it to the backend as JSON through
 * Volley. onCreateView applies the stored language, inflates the layout, and runs init, which
 * reads the saved token and user id plus the provider id, package id and price passed in the
 * arguments, and then wires the listeners. Each image slot opens a picker with its own request
 * code (1 or 2). onActivityResult checks the MIME type, shows a preview and stores the picture as
 * a base64 JPEG string, which the matching cancel button clears again. Done reads the text fields
 * through getData, requires them and both images, and only then calls sendData.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quariro.amany.target.model.progressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_add_new_subscription extends Fragment {


    Toolbar toolbar;
    EditText address, gov, telephone, mob, owner, price, agent;
    /**
     * Filled by getData on each Done press, except txt_price, which init takes from the arguments.
     */
    String txt_address, txt_gov, txt_phone, txt_mob, txt_owner, txt_price, txt_agent;
    Button done;
    progressDialog progressDialog;

    ImageView image_user1, image_user2, upload1, upload2;
    Bitmap bitmap1, bitmap2;
    /**
     * An empty string means no image is picked for that slot; otherwise the value holds the base64
     * JPEG built by imageToString.
     */
    String txt_image1 = "", txt_image2 = "";

    SharedPreferences preferences;
    /**
     * Read from the "userinfo" preferences in init, falling back to "0" when nothing is stored.
     */
    String token, userID;

    LinearLayout linSub;

    /**
     * Set only from the fragment arguments in init and sent unchanged in the request body.
     */
    String ServiecProviderId;
    String ServicePackageId;

    Locale locale;

    ImageView cancle1, cancle2;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //load language
        loadLanguage();

        View view = inflater.inflate(R.layout.frg_add_new_subscription,container,false);
        init(view);
        // The host activity is cast to the callback type here, so an activity that does not
        // implement Interface_back_subscribe causes a ClassCastException.
        setListner((Interface_back_subscribe) getActivity());
        onClick();

        return view;
    }



    private void onClick() {

        upload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 routes the picked file to the first image slot in
                // onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        upload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 2);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the txt_ fields from the inputs so the checks below see the current
                // text.
                getData();
                if (!txt_address.equals("")
                        && !txt_agent.equals("")
                        && !txt_mob.equals("")
                        && !txt_address.equals("")
                        && !txt_owner.equals("")
                        && !txt_gov.equals("")
                        && !txt_phone.equals("")) {
                    // Both slots must hold an encoded image; the cancel buttons reset a slot to ""
                    // so it fails this check.
                    if (!txt_image1.equals("") && !txt_image2.equals("")) {
                        sendData();

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.add_twoImage), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is left to the host activity through the callback set in
                // onCreateView.
                back_subscribe.back_subscripe();
            }
        });

        cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the preview, shows the upload button again and empties the encoded string,
                // so Done rejects the form until a new image is picked.
                image_user1.setVisibility(View.GONE);
                upload1.setVisibility(View.VISIBLE);
                txt_image1 = "";
                cancle1.setVisibility(View.GONE);
            }
        });

        cancle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_user2.setVisibility(View.GONE);
                upload2.setVisibility(View.VISIBLE);
                txt_image2 = "";
                cancle2.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Builds the request body from the stored session values, the provider and package ids and the
     * form fields, then posts it on a newly created queue while the progress dialog is shown.
     */
    private void sendData() {

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        progressDialog.ShowProgressDialog(false);

        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("CustomerName", txt_agent);
            object.put("ServiecProviderId", ServiecProviderId);
            object.put("ServicePackageId", ServicePackageId);
            object.put("LineOwner", txt_owner);
            object.put("Gov", txt_gov);
            object.put("CustomerMobile", txt_mob);
            object.put("CustomerAddress", txt_address);
            object.put("ServiceMobileNumber", txt_phone);
            object.put("FileUpload1", txt_image1);
            object.put("FileUpload2", txt_image2);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }

        // The reply is expected to carry "Response" and "Message". "Done" opens Home with the task
        // cleared; "Error" either resets the session or shows the server message.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://www.app-backend.example//api/AddNewContract", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("** response", response.toString());
                try {
                    String subStatus = response.getString("Response");
                    String msg = response.getString("Message");

                    if (subStatus.equals("Done")) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.done_add_subscribe), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(getActivity(), Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        progressDialog.HideProgressDialog();

                    } else if (subStatus.equals("Error")) {

                        // Only these two exact server messages are treated as an invalid session.
                        if (msg.equals("Agent Not Found") || msg.equals("Invalied Secret Key , Try Again Later")) {

                            // The session values are overwritten with "x" and the credit with "0"
                            // rather than removed, so a later init reads "x" as the token and user
                            // id.
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(getActivity(), Login.class);
                            // FLAG_ACTIVITY_NEW_TASK together with CLEAR_TASK starts Login in a
                            // fresh task and drops the current back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            progressDialog.HideProgressDialog();

                        } else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.HideProgressDialog();
                // Compares exact classes, so only a plain TimeoutError or ServerError gets its own
                // message; every other error falls through to the generic toast.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Sets a 30 000 ms timeout, a maximum retry count of -1 and a backoff multiplier of 0, so
        // Volley does not retry the request.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0F
        ));

        queue.add(request);

    }

    private void init(View view) {

        toolbar = view.findViewById(R.id.toolbar__new_subscription);
        address = view.findViewById(R.id.add_sub);
        gov = view.findViewById(R.id.gov_sub);
        telephone = view.findViewById(R.id.num_sub);
        mob = view.findViewById(R.id.mob_sub);
        owner = view.findViewById(R.id.owner_sub);
        price = view.findViewById(R.id.price_sub);
        agent = view.findViewById(R.id.agent_sub);
        image_user1 = view.findViewById(R.id.image1_user);
        image_user2 = view.findViewById(R.id.image2_user);
        upload2 = view.findViewById(R.id.upload2);
        upload1 = view.findViewById(R.id.upload1);
        done = view.findViewById(R.id.send_new_sub);
        cancle1 = view.findViewById(R.id.cancale1);
        cancle2 = view.findViewById(R.id.cancale2);


        // Clears any text the layout gave the price field before the price from the arguments is
        // shown.
        price.setText("");

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        progressDialog = new progressDialog(getActivity());
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // The arrow follows the reading direction: left for "en", right for "ar"; any other code
        // leaves the toolbar without a navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }


        // The caller passes "ServiecProviderId", "ServicePackageId" and "price" as string
        // arguments.
        if (getArguments() != null) {
            ServiecProviderId = getArguments().getString("ServiecProviderId");
            ServicePackageId = getArguments().getString("ServicePackageId");
            txt_price = getArguments().getString("price");
            Log.e("** provider", ServiecProviderId);
            Log.e("** package id", ServicePackageId);

        }

        price.setText(txt_price);
    }

    private void getData() {

        txt_address = address.getText().toString();
        txt_gov = gov.getText().toString();
        txt_owner = owner.getText().toString();
        txt_mob = mob.getText().toString();
        txt_phone = telephone.getText().toString();
        txt_agent = agent.getText().toString();

    }

    /**
     * Locale.setDefault changes the default for the whole process, not only for this fragment.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Reads "key_lang" from the "lang" preferences, defaulting to "ar" when nothing is saved.
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String lang = preferences.getString("key_lang", "ar");
        Log.e("** code", lang);
        return lang;
    }

    /**
     * Re-encodes any picked bitmap, PNG included, as JPEG at quality 100. Base64.DEFAULT wraps the
     * output with line breaks every 76 characters.
     */
    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imgByte = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imgByte, Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a null result intent leaves both slots unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {

            Uri path = data.getData();
            // String.valueOf turns a null type into "null", which fails the check below; for
            // example "image/png" passes through "png", while "image/webp" is rejected.
            String mimeType = String.valueOf(getActivity().getContentResolver().getType(path)).toLowerCase();
            Log.e("** mimeType", mimeType);

            if (!mimeType.contains("png") && !mimeType.contains("jpeg") && !mimeType.contains("jpg")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
            } else {
                try {
                    // If loading fails, the IOException is only logged, and the slot keeps its
                    // previous preview and string.
                    bitmap1 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), path);
                    image_user1.setVisibility(View.VISIBLE);
                    upload1.setVisibility(View.GONE);
                    image_user1.setImageBitmap(bitmap1);
                    txt_image1 = imageToString(bitmap1);
                    cancle1.setVisibility(View.VISIBLE);
                    Log.e("** ", "image :  " + txt_image1);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // Same handling as the first slot, but it fills bitmap2, image_user2 and txt_image2.
            Uri path = data.getData();

            String mimeType = String.valueOf(getActivity().getContentResolver().getType(path)).toLowerCase();
            Log.e("** mimeType", mimeType);

            if (!mimeType.contains("png") && !mimeType.contains("jpeg") && !mimeType.contains("jpg")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
            } else {
                try {
                    bitmap2 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), path);
                    image_user2.setVisibility(View.VISIBLE);
                    upload2.setVisibility(View.GONE);
                    image_user2.setImageBitmap(bitmap2);
                    txt_image2 = imageToString(bitmap2);
                    cancle2.setVisibility(View.VISIBLE);
                    Log.e("** ", "image :  " + txt_image2);

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

        }

    }

    // Add listener
    Interface_back_subscribe back_subscribe;

    /**
     * Implemented by the host activity to handle the toolbar's back press.
     */
    public interface Interface_back_subscribe {
        void back_subscripe();
    }

    public void setListner(Interface_back_subscribe back_subscribe) {
        this.back_subscribe = back_subscribe;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Walks the view tree depth-first and blanks every EditText under group; for example, a field
     * inside a nested LinearLayout is reached through the recursive call.
     */
    private void clearForm(ViewGroup group) {
        for (int i = 0, count = group.getChildCount(); i < count; ++i) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("");
            }

            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearForm((ViewGroup) view);
        }
    }

}
