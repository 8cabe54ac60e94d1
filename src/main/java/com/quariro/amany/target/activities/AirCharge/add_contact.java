/*
 * Lists the device's contacts with a mobile number and photo, loading them off the main thread.
 * The "key" extra from air_charge is kept in a field, saved to "pref_type_charge", and sent back
 * when the toolbar navigates to air_charge. LoadContacts shows a progress dialog in onPreExecute
 * and fills the arrayList field in doInBackground by calling readContacts. onPostExecute then
 * binds that list to a Contact_Adapter and closes the dialog. onDestroy also closes the dialog if
 * it is still showing.
 */
package com.quariro.amany.target.activities.AirCharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quariro.amany.target.R;
import com.quariro.amany.target.adapter.Contact_Adapter;
import com.quariro.amany.target.model.Contact_Model;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The pd and arrayList fields are shared between the activity and LoadContacts; each is written in
 * one callback and read in a later one.
 */
public class add_contact extends AppCompatActivity {
    Toolbar toolbar;
    private ListView contact_listview;
    private Contact_Adapter adapter;
    private ArrayList<Contact_Model> arrayList;
    private ProgressDialog pd;
    Locale locale;
    /**
     * The charge type received from the caller, defaulting to 0 when the extra is absent.
     */
    int key;

    /**
     * The order matters: locale first, then layout, then init so the toolbar exists, and only then
     * the background load and the listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_add_contact);
        init();
        // Execute the AsyncTask to read the contacts
        new LoadContacts().execute();
        // to back to previous activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same key back so air_charge reopens on the type it came from.
                Intent intent = new Intent(add_contact.this,air_charge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("key",key);
                startActivity(intent);
            }
        });
    }

    // preparing ui components
    private void init(){
        toolbar = findViewById(R.id.toolbar_contact);
        key = getIntent().getIntExtra("key",0);
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Persists key so it is still available after this activity is gone.
        SharedPreferences preferences = getSharedPreferences("pref_type_charge",MODE_PRIVATE);
        preferences.edit().putInt("key",key).apply();
    }

    // select the last selected language
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    // last selected language
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    // method to read contacts
    private ArrayList<Contact_Model> readContacts() {
        ArrayList<Contact_Model> models = new ArrayList<>();
        // querying contact data store
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        // Rows come back sorted by display name ascending, which sets the list order shown to the
        // user.
        Cursor cursor = getContentResolver().query(uri, null, null, null, "display_name ASC ");
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex("_ID"));
                // get mobile number and photo
                Uri phoneUri = ContactsContract.Data.CONTENT_URI;
                Cursor phoneCursor = getContentResolver().query(phoneUri, null, ContactsContract.Data.CONTACT_ID + " = " + id, null, null);
                // Defaults used when no matching rows exist. photoPath is the account_circle
                // drawable's resource id written as text, not a file path.
                String name = "", phoneNumber = "";
                String photoPath = "" + R.drawable.account_circle;
                // A contact with no Data rows at all is skipped and never added.
                if (phoneCursor.moveToFirst()) {
                    // The name is taken from the first Data row only.
                    name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    do {
                        String mimetype = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                        // Every mobile-type phone row overwrites phoneNumber, so the last one
                        // wins. A contact without a mobile number is still added with an empty
                        // number.
                        if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE) && phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) ==
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        if (mimetype.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                            byte[] photoByte = phoneCursor.getBlob(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                            if (photoByte != null) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
                                // Cache the Bitmap
                                File cacheBitmap = new File(getBaseContext().getCacheDir(), "/_androhub" +id + ".png");
                                try {
                                    FileOutputStream fos = new FileOutputStream(cacheBitmap);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                photoPath = cacheBitmap.getPath();
                            }
                        }
                    } while (phoneCursor.moveToNext());
                    // The fourth and sixth constructor arguments are passed as empty strings.
                    models.add(new Contact_Model(Long.toString(id), name, phoneNumber, "", photoPath,""));
                }
                // Closed for every contact, whether or not it had rows, so each per-contact cursor
                // is released inside the loop.
                phoneCursor.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
        return models;
    }

    /**
     * Closes the progress dialog if the activity ends while loading, so the dialog's window is not
     * left attached to a finished activity.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    // use AsyncTask to read contacts
    private class LoadContacts extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on a worker thread, so readContacts' queries and file writes stay off the UI
         * thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Get Contact list from Phone
            arrayList = readContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null or empty result shows the noContact toast instead of setting an adapter.
            if (arrayList != null && arrayList.size() > 0) {
                contact_listview = (ListView) findViewById(R.id.contact_listview);
                adapter = new Contact_Adapter(add_contact.this, arrayList);
                contact_listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(add_contact.this, getResources().getString(R.string.noContact),
                        Toast.LENGTH_LONG).show();
            }
            // pd is non-null here because onPreExecute runs before doInBackground and assigns it.
            if (pd.isShowing()){
                pd.dismiss();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before loading starts; it is stored in a field so onPostExecute can close it.
            pd = ProgressDialog.show(add_contact.this,
                    getResources().getString(R.string.loadNum),
                    getResources().getString(R.string.waitmoment));
        }
    }
}
