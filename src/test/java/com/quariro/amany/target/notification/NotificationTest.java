/*
 * Feeds messages straight into the app's messaging service and follows them to the notification
 * manager, to the screen a notification's tap opens, and to the stored list. Each push builds a
 * new service, so the list test only sees its message because the app keeps it outside that
 * object. The list test then rewrites the agent id in the userinfo preferences to show that stored
 * notifications are read per agent.
 */
package com.quariro.amany.target.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.quariro.amany.target.Notification.MyFCMService;
import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Notification.NotificationDescription;
import com.quariro.amany.target.activities.Notification.NotificationList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A push message is stored and shown, its tap opens it; the agent's stored notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    Home home;

    @Before
    public void setUp() {
        home = Screens.signedIn();
    }

    // The push host's part: delivers a message to the app's messaging service.
    private static void push(String title, String description) {
        MyFCMService service = Robolectric.buildService(MyFCMService.class).create().get();
        // The data map has one key, message, holding JSON with the title under address and the
        // text under description. Both are spliced in unescaped, so they must contain no double
        // quote or backslash.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message",
                "{\"address\":\"" + title + "\",\"description\":\"" + description + "\"}")));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pushIsShownAndItsTapOpensTheDescription() throws Exception {
        push("Credit added", "500 EGP were added to your credit");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Both pushes are looked up under id 10, which is how the test sees the second
        // notification replace the first rather than sit beside it.
        Notification shown = shadowOf(manager).getNotification(10);
        // The content text is the address value, which is the title given to push, not the
        // description.
        assertEquals("Credit added", shadowOf(shown).getContentText().toString());
        // Android 12+ refuses a PendingIntent without a mutability flag (the app targets 34)
        assertTrue(shadowOf(shown.contentIntent).isImmutable());

        NotificationDescription description = Screens.open(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("Credit added", text(description, R.id.titleNotification));
        assertEquals("500 EGP were added to your credit", text(description, R.id.descNotification));

        // a newer push replaces the shown one, and its tap opens the newer message
        push("Offer", "Cards at half price");
        shown = shadowOf(manager).getNotification(10);
        description = Screens.open(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("Cards at half price", text(description, R.id.descNotification));
    }

    @Test
    public void storedNotificationsAreListedForTheirAgentOnly() throws Exception {
        push("Maintenance", "The service stops at midnight");

        NotificationList list = Screens.fromHome(home, R.string.home_notifications);
        RecyclerView rows = list.findViewById(R.id.recycleNotification);
        // Rows exist only after measure and layout: measure(0, 0) passes UNSPECIFIED specs, and
        // the 1080x1920 frame leaves room for row 0 to get a view holder.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Maintenance", ((TextView) row.findViewById(R.id.notfyName)).getText().toString());
        row.findViewById(R.id.itemNotfy).performClick();
        NotificationDescription description = Screens.open(Screens.nextStarted(list));
        assertEquals("The service stops at midnight", text(description, R.id.descNotification));

        // another agent on this device sees none of them
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "1002").apply();
        NotificationList other = Robolectric.buildActivity(NotificationList.class).setup().get();
        assertEquals(View.VISIBLE, other.findViewById(R.id.layNoNotify).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.recycleNotification).getVisibility());
    }
}
