/*
 * Drives the shop-location screens from the drawer of a signed-in Home and checks what reaches the
 * backend, what the map shows and which toasts appear. Each test starts from a fresh Home with
 * location permissions granted and a GPS fix set through the shadow LocationManager. PlayLocation
 * answers the fused-location request with that fix, so moving the fix with at() moves the position
 * the app reads. PlayMap hands the app a map built from dynamic proxies whose addMarker calls land
 * in the static markers list, which the tests then compare.
 */
package com.quariro.amany.target.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Navigation_List;
import com.quariro.amany.target.activities.location_nearest;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Nearby points of sale on the map, sending the shop's position. Google Play services,
 * which the device supplies, is played by the test: its fused location is the LocationManager's
 * last GPS fix, and its map records the markers instead of drawing them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapTest.PlayLocation.class, MapTest.PlayMap.class})
public class MapTest {

    // Static because the static shadow and its proxies write to it; it lives across tests, so
    // setUp must clear it before each one.
    static final List<String> markers = new ArrayList<>();

    Home home;

    @Before
    public void setUp() {
        home = Screens.signedIn();
        markers.clear();
        // Granted before any screen opens, so the app's permission check passes instead of waiting
        // on a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Default fix for every test; a test that needs another place or no fix changes it after
        // setUp.
        at(30.0444, 31.2357);
    }

    // The device's GPS fix.
    private static void at(double latitude, double longitude) {
        // Built on GPS_PROVIDER because PlayLocation reads only that provider's last known
        // location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled before simulateLocation, so the fix is recorded as the GPS
        // provider's last location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    private Navigation_List fromDrawer(int title) throws Exception {
        return Screens.fromDrawer(home, title);
    }

    private Navigation_List sendPlace() throws Exception {
        Navigation_List screen = fromDrawer(R.string.nav_sendPlace);
        // Takes that intent off the started-activity queue, so later checks of the next started
        // activity see what the click below starts.
        shadowOf(screen).getNextStartedActivity(); // the location permission request, granted
        screen.findViewById(R.id.send_myPlace).performClick();
        return screen;
    }

    @Test
    public void shopPositionIsSentAndKept() throws Exception {
        sendPlace();
        String done = home.getString(R.string.doneSendPlace);
        Screens.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // Positions are kept under the agent key "1001" with "lut" and "lang" fields; the strings
        // must equal the fix set in setUp.
        JsonObject kept = Backend.start().data("maps").getAsJsonObject("positions").getAsJsonObject("1001");
        assertEquals("30.0444", kept.get("lut").getAsString());
        assertEquals("31.2357", kept.get("lang").getAsString());
    }

    @Test
    public void nearbyPointsOfSaleAreMarkedNearestFirst() throws Exception {
        // Screens.nextStarted returns the intent the drawer item started, and Screens.open builds
        // location_nearest from it.
        location_nearest map = Screens.open(Screens.nextStarted(fromDrawer(R.string.nav_nearPosition)));
        // Four markers: the agent's own position plus three points of sale.
        Screens.waitFor(() -> markers.size() == 4);
        // The agent's marker comes first with its title; the points have null titles and are
        // ordered by distance from 30.0444,31.2357, with 30.0445,31.236 as the closest.
        assertEquals(Arrays.asList("I am here ..! 30.0444,31.2357", "null 30.0445,31.236", "null 30.05,31.24",
                "null 30.062,31.249"), markers);
    }

    @Test
    public void noPointOfSaleNearIsSaid() throws Exception {
        // A fix with no point of sale nearby.
        at(24.0889, 32.8998);
        Screens.open(Screens.nextStarted(fromDrawer(R.string.nav_nearPosition)));
        Screens.waitFor(() -> "لا يوجد أى مواقع نقط بيع قريبة".equals(ShadowToast.getTextOfLatestToast()));
        // Only the agent's own marker is placed.
        assertEquals(1, markers.size());
    }

    @Test
    public void noFixAsksForGps() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With a null GPS fix, PlayLocation's task completes with a null Location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        sendPlace();
        String openGps = home.getString(R.string.opengps);
        Screens.waitFor(() -> openGps.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void expiredSecretKeySendsToLogin() throws Exception {
        SharedPreferences session = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
        // The stored token is replaced before the click, so the backend refuses the send.
        session.edit().putString("usertoken", "expired").apply();
        Navigation_List screen = sendPlace();
        assertEquals(Login.class.getName(), Screens.nextStarted(screen).getComponent().getClassName());
        // After the refusal the stored token reads "x", and no position is kept for "1001".
        assertEquals("x", session.getString("usertoken", ""));
        assertEquals(null, Backend.start().data("maps").getAsJsonObject("positions").get("1001"));
    }

    /** Play services' fused location: the last GPS fix of the LocationManager. */
    @Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
    public static class PlayLocation {
        @Implementation
        protected Task<Location> getLastLocation() {
            // Reads the fix at call time, so a change made by at() or setLastKnownLocation after
            // setUp still shows up here.
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
    }

    /** Play services' map: ready at once, it records each marker ("title lat,lng") and draws nothing. */
    @Implements(value = MapFragment.class, isInAndroidSdk = false)
    public static class PlayMap {
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) throws Exception {
            // Each static void method of these factories that takes one interface is given a
            // proxy, so the app's calls on the factories find a delegate to call.
            for (Class<?> factory : new Class<?>[]{BitmapDescriptorFactory.class, CameraUpdateFactory.class}) {
                for (Method init : factory.getMethods()) {
                    if (Modifier.isStatic(init.getModifiers()) && init.getReturnType() == void.class
                            && init.getParameterCount() == 1 && init.getParameterTypes()[0].isInterface()) {
                        init.invoke(null, engine(init.getParameterTypes()[0]));
                    }
                }
            }
            // The callback runs at once on the calling thread, so the map is ready before
            // getMapAsync returns.
            callback.onMapReady(new GoogleMap((IGoogleMapDelegate) engine(IGoogleMapDelegate.class)));
        }

        /**
         * Answers every call on the proxied interface. Calls that return an interface get a fresh
         * proxy, so chained calls keep working. Primitive returns get their default value, and
         * object or void returns get null.
         */
        private static Object engine(Class<?> type) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getName().equals("addMarker")) {
                    MarkerOptions marker = (MarkerOptions) args[0];
                    markers.add(marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
                }
                Class<?> result = method.getReturnType();
                if (result.isInterface()) return engine(result);
                // A new one-slot array of a primitive type holds that type's default, so an int
                // gives 0 and a boolean gives false.
                return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
            });
        }
    }
}
