/*
 * Static helpers shared by the internet and landline tests for typing into fields, reading them
 * back, tapping through to the next screen, paying, tapping list rows and feeding a photo through
 * the gallery. tap and pay both take the screen the click started through Screens.nextStarted, so
 * the click must have started one.
 */
package com.quariro.amany.target.internet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.printer_type2.Printer;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** What the agent does on the internet and landline screens, and what the tests read back. */
final class Steps {

    /**
     * The content address served by the provider that pickPhoto registers; every picked photo has
     * it.
     */
    private static final Uri PHOTO = Uri.parse("content://test.photos/id.jpg");

    private Steps() {
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        // Both INVISIBLE and GONE count as not shown.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the view and brings up the screen it starts (waiting for the backend's answer). */
    static <T extends Activity> T tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // The caller chooses the result type, so a test can assign the opened screen to a specific
        // Activity subtype without a cast.
        return Screens.open(Screens.nextStarted(screen));
    }

    /** Taps Pay: the receipt is printed and Result opens with that key; returns the receipt. */
    static String pay(Activity screen, int id, String keyR) throws Exception {
        // Clearing first means the returned text holds only what this payment printed.
        Printer.getInstance().clear();
        screen.findViewById(id).performClick();
        Intent result = Screens.nextStarted(screen);
        assertEquals(Result.class.getName(), result.getComponent().getClassName());
        assertEquals(keyR, result.getStringExtra("keyR"));
        Screens.open(result);
        // Lines are joined with newlines, so a test checks text within a line with contains.
        return String.join("\n", Printer.getInstance().printed());
    }

    /** Taps the view of a row of a list. */
    static void tapRow(RecyclerView list, int position, int id) {
        // The list is measured and laid out on a 1080x1920 area so its row views exist; without a
        // layout, findViewHolderForAdapterPosition returns null, and only rows that fit the area
        // can be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /** Taps the upload view and picks a JPEG photo in the gallery. */
    static void pickPhoto(Activity screen, View upload) {
        // The registered provider reports image/jpeg for the photo address, so the screen sees a
        // JPEG when it asks the resolver for the type.
        ShadowContentResolver.registerProviderInternal(PHOTO.getAuthority(), new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return "image/jpeg"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed at quality 90 gives real JPEG bytes the screen can read from
        // PHOTO.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(screen.getContentResolver()).registerInputStream(PHOTO, new ByteArrayInputStream(jpeg.toByteArray()));
        upload.performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The gallery request is also recorded as a plain started activity; taking it off here
        // keeps later reads of the next started activity from returning it.
        shadowOf(screen).getNextStartedActivity();
        // The gallery's answer arrives as RESULT_OK carrying PHOTO, as if the agent had chosen
        // that picture.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(PHOTO));
    }
}
