/*
 * Shows a map, centres it on the device's last known position and marks nearby points returned by
 * a server. onCreate starts the map load and, if GPS is on, reads the last location. Because that
 * read can finish before onMapReady, the result is then dropped and onMapReady repeats the read
 * once the map exists. A located device gets a yellow marker at zoom 15, and its coordinates are
 * posted with the token and id that SendCode stores in "userinfo". Each point in the reply becomes
 * a red marker, while a reply naming a missing token resets the stored token and id and restarts
 * at Login.
 */
package com.quariro.amany.target.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quariro.amany.target.R;
import com.quariro.amany.target.model.Location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class location_nearest extends FragmentActivity implements OnMapReadyCallback, LocationListener {
    /**
     * Created on each permitted getMyLocation call and used for a single last-known-location read.
     */
    private FusedLocationProviderClient client;
    LocationManager locationManager;
    SharedPreferences preferences;
    String token, userID;

    GoogleMap map;
    /**
     * Starts false, so onMapReady re-reads the location only if an earlier result was dropped for
     * lack of a map.
     */
    private boolean locationPending;
    /**
     * One MarkerOptions is reused for every server point; only its position changes between
     * addMarker calls, and the icon is set to the same hue each time.
     */
    private MarkerOptions options = new MarkerOptions();

    /**
     * Collects parsed points across responses; the drawing loop walks the whole list.
     */
    ArrayList<LatLng> locations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_nearest);

        // getMapAsync returns at once and calls onMapReady later on the main thread, so map is
        // still null while the rest of onCreate runs.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // With GPS off no location is read here; the dialog only offers the system settings
        // screen.
        if (((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "GPS is Enabled in your device", Toast.LENGTH_SHORT).show();
            getMyLocation();
        } else {
            showGPSDisabledAlertToUser();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (locationPending) {
            locationPending = false;
            getMyLocation();
        }
    }

    /**
     * Parameter order is longitude then latitude, matching the call in getMyLocation; the body
     * sends longitude as lang and latitude as lut. Example: a fix at latitude 30.05, longitude
     * 31.23 is sent as lang "31.23", lut "30.05".
     */
    private void getPositions(String longitude, String latitude) {
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Falls back to "0" when no session was saved, and the request is still sent with those
        // values.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        final ArrayList<Location> arr = new ArrayList<>();

        // JsonArrayRequest posts an array body, so the single request object is wrapped as its
        // only element.
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tooken", token);
            jsonObject.put("userid", userID);
            jsonObject.put("lang", longitude);
            jsonObject.put("lut", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(jsonObject);
        String url = "https://www.isp-portal.example//api/servicesapi/listusermapapi";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.POST,
                url,
                array,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        try {
                            // An empty reply means no nearby points; only a fixed toast is shown
                            // and nothing is drawn.
                            if (jsonArray.length() == 0) {
                                Toast.makeText(getBaseContext(), "لا يوجد أى مواقع نقط بيع قريبة", Toast.LENGTH_LONG).show();
                            } else if (jsonArray.getString(0).equals("tookeen not found")) {
                                preferences = getBaseContext().getSharedPreferences("userinfo", MODE_PRIVATE);
                                // Token and id are overwritten with "x", and Login is started with
                                // CLEAR_TASK together with NEW_TASK, the pair needed for the
                                // existing task to be cleared.
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                Intent intent = new Intent(getBaseContext(), Login.class);
                                intent.addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK
                                );
                                startActivity(intent);
                            } else {
                                Log.e("**array position", "" + jsonArray);
                                // Each element must hold an object p whose lut and lang strings
                                // are parsed as latitude and longitude; a JSONException on one
                                // element is logged and the loop moves on to the next.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject object = (JSONObject) jsonArray.get(i);
                                        JSONObject p = object.getJSONObject("p");
                                        Location position = new Location();
                                        double cameralatlut = Double.parseDouble(p.getString("lut"));
                                        double cameralonglang = Double.parseDouble(p.getString("lang"));
                                        LatLng latLng = new LatLng(cameralatlut, cameralonglang);
                                        locations.add(new LatLng(latLng.latitude, latLng.longitude));
                                    } catch (JSONException e) {
                                        Log.e("**array position", "" + e.toString());
                                    }
                                }

                                // Draws every entry in locations with hue 0, the value of HUE_RED,
                                // and opens each marker's info window.
                                for (int i = 0; i < locations.size(); i++) {
                                    LatLng latLng = new LatLng(locations.get(i).latitude, locations.get(i).longitude);
                                    options.position(latLng);
                                    options.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
                                    // map is set only in onMapReady; this request is sent only
                                    // once the map is ready.
                                    map.addMarker(options).showInfoWindow();
                                }
                                Log.e("**array position", "" + arr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("**json arr", "" + arr);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("**err", error.toString());
                        // Only an exact TimeoutError gets the localized try-again text; any other
                        // error shows its own toString.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getBaseContext(), "" + error.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
        requestQueue.add(jsonArrayRequest);
    }

    private void getMyLocation() {
        // The location is read when either fine or coarse permission is granted; with neither,
        // both are requested with code 1, which onRequestPermissionsResult checks.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        } else {
            client = LocationServices.getFusedLocationProviderClient(this);
            // Passing the activity scopes the listener to it, so it is removed when the activity
            // stops; the location may be null when no fix is cached, a case that is only logged.
            client.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<android.location.Location>() {
                @Override
                public void onSuccess(android.location.Location location) {
                    // The read is repeated from onMapReady rather than kept, so markers are added
                    // only once a map exists.
                    if (map == null) {
                        locationPending = true;
                        return;
                    }
                    if (location != null) {
                        Log.e("** position", "" + location.getLatitude() + " " + location.getLongitude());
                        LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        MarkerOptions options = new MarkerOptions();
                        options.title("I am here ..!");
                        options.position(myLocation);
                        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                        // map is ready here; an earlier read is repeated from onMapReady.
                        map.addMarker(options);
                        // getPositions is called only after a non-null fix, with the same
                        // coordinates used for the marker and camera.
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15f));
                        getPositions("" + location.getLongitude(), "" + location.getLatitude());
                    } else {
                        Log.e("** position", "null");
                    }
                }
            });
        }
    }

    /**
     * Non-cancelable dialog: the positive button opens the system location settings and the
     * negative one just dismisses it; neither calls getMyLocation.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Goto Settings Page To Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Success needs two results, both granted; a grant of coarse location alone is reported as
        // refused, and either way only a toast is shown.
        if (requestCode == 1) {
            // results are empty when the request was interrupted
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Done Take permission", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, "No Permitions Granted", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * LocationListener callbacks; each body is empty, so any update delivered here has no effect.
     */
    @Override
    public void onLocationChanged(android.location.Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
