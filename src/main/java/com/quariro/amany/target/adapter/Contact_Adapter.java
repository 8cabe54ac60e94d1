/*
 * Backs an AdapterView list of Contact_Model rows. getView fills name, number and photo into a
 * recycled or freshly inflated row and attaches the tap handler. The handler reads the charge type
 * that add_contact saved, reduces the number to local digits, picks the target screen and starts
 * it with the number. Item ids are the row positions, so ids shift whenever the list changes.
 */
package com.quariro.amany.target.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.AirCharge.air_charge;
import com.quariro.amany.target.activities.Faka.ChargeEtisalatMard;
import com.quariro.amany.target.activities.Faka.ChargeOrangeAhsnNas;
import com.quariro.amany.target.activities.Faka.ChargeVodafoneMard;
import com.quariro.amany.target.model.Contact_Model;

import java.util.ArrayList;

/**
 * Phone contacts of add_contact. A tap sends the contact's number back as "phoneN" to the screen
 * that opened add_contact, found from the int key add_contact saved in "pref_type_charge": the Faka
 * service ids 291/292/419 go to their screens, any other key to air_charge (with "key").
 */
public class Contact_Adapter extends BaseAdapter {
    Context context;
    ArrayList<Contact_Model> arrayList;

    public Contact_Adapter(Context context, ArrayList<Contact_Model> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to recycle; a recycled row is refilled below,
        // so every view it shows is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact, parent, false);
        }
        final Contact_Model contact = arrayList.get(position);
        TextView name = convertView.findViewById(R.id.contactName);
        TextView number = convertView.findViewById(R.id.contactNumber);
        ImageView photo = convertView.findViewById(R.id.contactPhoto);
        name.setText(contact.getContactName());
        number.setText(contact.getContactNumber());

        // add_contact gives a cached file path, or the placeholder's resource id as text.
        Bitmap bitmap = BitmapFactory.decodeFile(contact.getContactPhoto());
        // decodeFile yields null for text that is not a decodable file, which covers the
        // placeholder case; those rows show account_circle.
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
        } else {
            photo.setImageResource(R.drawable.account_circle);
        }

        // Set on every bind so a recycled row sends the contact it now shows, not the one it first
        // displayed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 when add_contact saved nothing, which leads to air_charge.
                int key = context.getSharedPreferences("pref_type_charge", Context.MODE_PRIVATE).getInt("key", 0);
                // Contacts store numbers as "+2010 123 ...": keep the digits and drop the country
                // code so air_charge gets the 11-digit local number.
                String phone = contact.getContactNumber().replaceAll("[^0-9]", "");
                // Example: 201012345678 has 12 digits and starts with 2, so it becomes
                // 01012345678; an 11-digit 01012345678 is left as it is.
                if (phone.startsWith("2") && phone.length() == 12) {
                    phone = phone.substring(1);
                }
                Class<?> target = air_charge.class;
                if (key == 291) {
                    target = ChargeVodafoneMard.class;
                } else if (key == 292) {
                    target = ChargeEtisalatMard.class;
                } else if (key == 419) {
                    target = ChargeOrangeAhsnNas.class;
                }
                Intent intent = new Intent(context, target);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The key is sent to every target screen, not only to air_charge.
                intent.putExtra("key", key);
                intent.putExtra("phoneN", phone);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
