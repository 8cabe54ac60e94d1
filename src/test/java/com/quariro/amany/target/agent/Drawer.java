package com.quariro.amany.target.agent;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Test helpers of the agent's menu: the drawer, a recorded payment, list rows. */
final class Drawer {

    private Drawer() {
    }

    /** Taps Home's drawer entry with that title and returns the screen it opens. */
    static <T extends android.app.Activity> T open(Home home, int title) throws Exception {
        ListView menu = home.findViewById(R.id.nav_home);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (home.getString(title).equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                return Screens.open(shadowOf(home).getNextStartedActivity());
            }
        }
        throw new AssertionError("no drawer entry " + home.getString(title));
    }

    /** Agent 1001 pays the seeded landline bill of that number (service 1) as the pay screens do (E32). */
    static String pay(String number) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "https://www.isp-portal.example//api/PaymentMobServices/PayInvoice").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"AgentId\":\"1001\",\"SecretKey\":\"a7f3c2e9-1001\",\"ServiceId\":\"1\",\"Phone\":\"" + number + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Lays the list out and returns the row at that position. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
