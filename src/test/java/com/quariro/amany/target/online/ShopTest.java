/*
 * Opens the products list and the offers list from Home, reads a row, waits for its picture and
 * clicks it. It then checks the next screen, the toast and, for an order, what the backend
 * recorded. Each test starts signed in against a new backend. waitForPicture keeps the image
 * checks deterministic by driving the main looper's clock until the ImageView has a drawable.
 */
package com.quariro.amany.target.online;

import static com.quariro.amany.target.online.OnlinePaymentTest.row;
import static com.quariro.amany.target.online.OnlinePaymentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Offers.OfferDetails;
import com.quariro.amany.target.activities.Offers.Offers;
import com.quariro.amany.target.activities.RequestProducts;
import com.quariro.amany.target.server.Backend;
import com.quariro.amany.target.server.OnlineHandlers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Order products for the shop, and browse the offers. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    Home home;
    Backend backend;

    @Before
    public void setUp() {
        home = Screens.signedIn();
        backend = Backend.start();
    }

    @Test
    public void orderProductForTheShop() throws Exception {
        RequestProducts products = Screens.fromHome(home, R.string.home_products);
        // Row 1, the second product, is the POS terminal priced at 4200.
        View pos = row(products.findViewById(R.id.recycleProduct), 1);
        assertEquals("POS terminal", ((TextView) pos.findViewById(R.id.nameProduct)).getText().toString());
        assertEquals("4200", ((TextView) pos.findViewById(R.id.priceProduct)).getText().toString());
        waitForPicture(pos.findViewById(R.id.imgProduct));
        pos.findViewById(R.id.linSendReq).performClick();

        Intent next = Screens.nextStarted(products);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(products.getString(R.string.sendReqSuccess), ShadowToast.getTextOfLatestToast());
        // Reads the orders the backend holds for agent 1001. A single order with code P-POS means
        // the click sent exactly one request.
        JsonArray orders = OnlineHandlers.orders(backend, "1001");
        assertEquals(1, orders.size());
        assertEquals("P-POS", orders.get(0).getAsJsonObject().get("Code").getAsString());
    }

    @Test
    public void expiredSecretKeyListsNoProducts() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putString("usertoken", "expired").apply();
        RequestProducts products = Screens.fromHome(home, R.string.home_products);
        // The toast must match exactly, spelling and trailing space included.
        Screens.waitFor(() -> "Invalied SecretKey ".equals(ShadowToast.getTextOfLatestToast()));
        // With the key refused, the screen never sets an adapter, so the list's adapter is null
        // rather than empty.
        assertEquals(null, ((androidx.recyclerview.widget.RecyclerView) products.findViewById(R.id.recycleProduct)).getAdapter());
    }

    /** Picasso hands a loaded picture on after a delay on its own thread, so the clock moves on while waiting. */
    private static void waitForPicture(ImageView picture) throws InterruptedException {
        // Each poll moves the paused main looper on by 200 ms, running whatever became due, and
        // then checks for a drawable. This repeats for as long as Screens.waitFor keeps polling.
        Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return picture.getDrawable() != null;
        });
    }

    @Test
    public void browseOffers() throws Exception {
        Offers offers = Screens.fromHome(home, R.string.offers);
        View offer = row(offers.findViewById(R.id.OffersRecycle), 1);
        assertEquals("Free paper rolls", ((TextView) offer.findViewById(R.id.titleOffer)).getText().toString());
        waitForPicture(offer.findViewById(R.id.imgOffer));
        offer.findViewById(R.id.cardOffer).performClick();

        Intent next = shadowOf(offers).getNextStartedActivity();
        // The offer's picture address reaches OfferDetails as the ImageUrl extra. The expected
        // value keeps the double slash exactly as the app forms it.
        assertEquals("https://www.isp-portal.example//DepositsPhoto/rolls.png", next.getStringExtra("ImageUrl"));
        OfferDetails details = Screens.open(next);
        assertEquals("Free paper rolls", text(details, R.id.Title_Offer));
        assertEquals("A free box of paper rolls with every 100 operations.", text(details, R.id.DetailsOffer));
        waitForPicture(details.findViewById(R.id.Offer_Image));
    }
}
