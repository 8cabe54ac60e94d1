/*
 * Lets the signed-in user send the device's last known location to a web service and then asks
 * that service for a list of positions. On creation it applies the saved language and reads the
 * token and user id from the "userinfo" preferences. It also asks for fine-location permission and
 * creates the fused location client. The send button reads the last known location, shows a
 * blocking progress dialog and calls sendData. When the service answers "done", sendData goes on
 * to getPositions with the same two values. Both calls clear the stored credentials and open Login
 * when the service reports the token as not found.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.Location;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frg_sendMyPlace extends Fragment {
    LinearLayout sendMyPlace;
    SharedPreferences preferences;
    ArrayList<Location> arrLoc;
    Toolbar toolbar;
    /**
     * Credentials loaded in init, and the last coordinates as decimal strings written by the
     * location callback.
     */
    String token, userID,longitude,latitude;
    private FusedLocationProviderClient client;
    Locale locale;
    /**
     * Shared between the click handler, which shows it, and sendData's callbacks, which dismiss
     * it.
     */
    ProgressDialog progressDialog;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the inflated layout and later getString calls use the saved
        // language.
        loadLanguage();
        View view= inflater.inflate(R.layout.frg_sendmyplace, container, false);
        // Must come before the toolbar listener below, because init is where toolbar is assigned.
        init(view);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),Home.class);
                // Clears the back stack so Home becomes the only activity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        sendMyPlace = view.findViewById(R.id.send_myPlace);

        // Asks again on every view creation; the grant result is not handled here, so the click
        // handler re-checks the permission itself.
        requestPermission();
        client= LocationServices.getFusedLocationProviderClient(getActivity());
        sendMyPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission the click does nothing: no prompt and no message.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                // The last known location is a cached fix and can be null when the device has
                // none. Registering with the activity ties the listener to its lifecycle.
                client.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<android.location.Location>() {
                    @Override
                    public void onSuccess(android.location.Location location) {
                        if (location!=null){
                                Log.e("**Lan",location.getLatitude()+"");
                                Log.e("**Lon",location.getLongitude()+"");
                                // Values come from double-to-string concatenation, so a latitude
                                // of 30.0444 is stored as "30.0444".
                                longitude=location.getLongitude()+"";
                                latitude=location.getLatitude()+"";
                                progressDialog.setMessage(getResources().getString(R.string.wait));
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                // The dialog can't be cancelled by the user, so every branch of
                                // sendData's two callbacks must dismiss it.
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                // Longitude is passed first. It fills sendData's first parameter,
                                // so the "lang" key carries longitude and "lut" carries latitude.
                                sendData(longitude,latitude);
                        }else {
                            // A null fix only shows the GPS hint; no dialog is shown and no
                            // request is sent.
                            Toast.makeText(getActivity(),getResources().getString(R.string.opengps),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return view;
    }
    String[] permissions={
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private void requestPermission(){
        // Uses request code 1; any result goes to the hosting activity's permission callback.
        ActivityCompat.requestPermissions(getActivity(),permissions,1);

    }


    private void init(View view) {
        preferences=getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing keys default to "0", while a session ended by the service stores "x" (see
        // sendData).
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        progressDialog=new ProgressDialog(getActivity());

        sendMyPlace = view.findViewById(R.id.send_myPlace);
        toolbar = view.findViewById(R.id.toolbar_sendPlace);
        // Only "en" and "ar" set an icon; any other stored code leaves the toolbar without a
        // navigation icon.
        if (getLangCode().equals("en")){
           toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else  if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

    }

    /**
     * Posts the credentials and the two coordinate strings as one JSON object, using a new request
     * queue on each call.
     */
    private void sendData(String lat,String lon){
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        JSONObject object=new JSONObject();
        // A failed put is only logged; the request is still sent with whatever fields were added.
        try {
            object.put("tooken",token);
            object.put("userid",userID);
            object.put("lang",lat);
            object.put("lut",lon);
        }catch (JSONException e){
            e.printStackTrace();
            Log.e("**err json",e.toString());
        }
        String url="https://www.netprovider.example//api/servicesapi/usermapapi";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "status" throws here and falls into the catch, which shows the
                    // exception text.
                    String status = response.getString("status");
                    // The service signals an unknown token with this exact status string.
                    if (status.equals("tookeen not found")) {
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        // Each put is a separate asynchronous edit; "x" marks the cleared
                        // credentials and credit is reset to "0".
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent=new Intent(getActivity(), Login.class);
                        // NEW_TASK together with CLEAR_TASK replaces the whole task with Login.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        progressDialog.dismiss();
                    }else  if (status.equals("done")){
                        Toast.makeText(getActivity(),getResources().getString(R.string.doneSendPlace),Toast.LENGTH_LONG).show();
                        // Passes lat and lon on in the same order, so getPositions sends the same
                        // "lang" and "lut" values as this request.
                        getPositions(userID,token,lat,lon);
                        progressDialog.dismiss();
                    }else {
                        // Any other status text from the service is shown to the user as is.
                        Toast.makeText(getActivity(),status,Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err",error.toString());
                // Compares exact classes, so a subclass of TimeoutError or ServerError falls
                // through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else  if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });
        queue.add(request);
    }

    /**
     * Sends the same four fields wrapped in a one-element JSON array and reads back an array of
     * positions. The dialog was already dismissed by sendData, so nothing here touches it.
     */
    private void getPositions(String userID,String token,String longitude,String latitude) {
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        ArrayList<String> arr = new ArrayList<>();
        JSONArray array = new JSONArray();
        JSONObject object=new JSONObject();
        try {
            object.put("tooken",token);
            object.put("userid",userID);
            object.put("lang",longitude);
            object.put("lut",latitude);
        }catch (JSONException e){
            e.printStackTrace();
        }
        array.put(object);
        String url="https://www.netprovider.example//api/servicesapi/listusermapapi";
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, array, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {

                    // An empty array only shows "no data".
                    if (response.length()==0){
                        Toast.makeText(getActivity(),"no data",Toast.LENGTH_SHORT).show();
                    }else if (response.getString(0).equals("tookeen not found")){
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent=new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else {
                        arrLoc = new ArrayList<>(response.length());
                        Log.e("**array position",""+response);
                        // Each element must be an object holding a nested "p" with "lang" and
                        // "lut". An element that fails to parse is logged and skipped. For
                        // {"p":{"lang":"31.2","lut":"30.0"}} the list gets "31.2,30.0".
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = (JSONObject) response.get(i);
                                JSONObject jsonObject = obj.getJSONObject("p");
                                Location location = new Location();
                                String lat1 = jsonObject.getString("lang");
                                String lon1 = jsonObject.getString("lut");
                                arr.add(jsonObject.getString("lang") + "," + jsonObject.getString("lut"));
                            } catch (JSONException e1) {
                                Log.e("**array position",""+e1.toString());
                            }
                        }
                        Log.e("**array position",""+String.valueOf(arr));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("**json arr",""+String.valueOf(arr));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err",error.toString());
                // Unlike sendData, any error other than a timeout shows the raw error text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), ""+error.toString(), Toast.LENGTH_LONG).show();
                }

            }
        });
        queue.add(request);

    }

    /**
     * Sets the process-wide default locale and updates the shared Resources configuration, so it
     * affects more than this fragment.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }
    /**
     * Falls back to "ar" when no language has been saved.
     */
    private String getLangCode() {
        SharedPreferences Share = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return Share.getString("key_lang", "ar");
    }
}
