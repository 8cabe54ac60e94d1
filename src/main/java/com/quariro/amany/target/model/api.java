/*
 * Shows the agent's credit in a TextView in two stages. The value cached under "credit" in the
 * "userinfo" preferences appears at once, then a Volley POST to ACCOUNTDATA with the user id and
 * token replaces it when the reply arrives. The same preferences hold the session, so a reply
 * saying the token is unknown wipes the session and sends the user to Login. The context passed in
 * is used for the preferences, the request queue and starting Login.
 */
package com.quariro.amany.target.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.activities.Login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's credit: shows the last known value at once and refreshes it from ACCOUNTDATA.
 */
public class api {

    Context context;
    SharedPreferences preferences;

    public api(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /**
     * Returns the cached value, not the refreshed one, because the request completes later on the
     * main thread; the fresh number reaches only the TextView and the preferences.
     */
    public String getCredit(String userID, String token, final TextView textCredit) {
        // The default "0" covers a first run with nothing cached yet.
        String credit = preferences.getString("credit", "0");
        textCredit.setText(credit);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Id", userID);
            jsonBody.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://www.payment-service.example//api/servicesapi/ACCOUNTDATA", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Logging out overwrites token and id with "x" and credit with "0" rather than
                // removing them. The clear flags drop every open screen, so Back cannot return to
                // a signed-in page.
                if (response.optString("status").equals("tookeen not found")) {
                    preferences.edit().putString("usertoken", "x").putString("userid", "x").putString("credit", "0").apply();
                    Intent intent = new Intent(context, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (response.has("cridet1")) {
                    // optDouble always yields a double, so a server credit of 1500 is stored and
                    // shown as "1500.0".
                    String creditStr = String.valueOf(response.optDouble("cridet1"));
                    preferences.edit().putString("credit", creditStr).apply();
                    textCredit.setText(creditStr);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the cached value simply stays on screen.
                error.printStackTrace();
            }
        });
        Volley.newRequestQueue(context).add(request);
        return credit;
    }
}
