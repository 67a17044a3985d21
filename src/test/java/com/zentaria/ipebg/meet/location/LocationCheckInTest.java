/*
 * Runs the location check-in screen against Robolectric's shadow location manager and geocoder,
 * then follows the posted check-in into the history screen. setUp grants the location permissions,
 * turns GPS on and installs a geocoder whose reverse lookup returns one three-line address. The
 * street line is made unique for each run from the clock, so finding it in a list can only match
 * this run's check-in. The test navigates by route, feeds one location to every provider, presses
 * the check-in button and runs the host in 100 ms steps until the street text appears.
 */
package com.zentaria.ipebg.meet.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.ipebg.meet.AppHost;
import com.zentaria.ipebg.meet.NullTextToastShadow;
import com.zentaria.ipebg.meet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Check-in on a fix from Robolectric's location manager and geocoder, then the history from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class LocationCheckInTest {

    /**
     * Upper-case user number; it is also the prefix of the preference key checked after posting.
     */
    private static final String USER = "F1000004";

    /**
     * A new host is built for each test instance, before setUp runs.
     */
    private final AppHost host = new AppHost();
    private Application app;
    private LocationManager locationManager;
    private String street;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferencesUtils.putStringPref(app, "username", USER);
        host.grantAll(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The suffix is the clock modulo 100000, a number from 0 to 99999.
        street = "台北市信義區市府路" + (System.currentTimeMillis() % 100000) + "號";
        Address address = new Address(Locale.TAIWAN);
        address.setAddressLine(0, street);
        address.setAddressLine(1, "台北市信義區");
        address.setAddressLine(2, "台北市");
        // The screen is expected to read addresses through this static field, so the shadowed
        // geocoder is the one it queries.
        FoxLocationUtils.geocoder = new Geocoder(app, Locale.TAIWAN);
        shadowOf(FoxLocationUtils.geocoder).setFromLocation(Collections.singletonList(address));
    }

    @Test
    public void checkInPostsAndShowsInTheHistory() {
        ARouterUtils.navigate(app, "/chat/location");
        FoxLocationActivity screen = host.runUntil(FoxLocationActivity.class, 10000);
        assertNotNull(screen);
        // No location has been delivered yet, so the label is still empty.
        assertEquals("", screen.currentLocationTextView.getText().toString());

        // Each provider gets the same position, so the test works whichever provider the screen
        // listens to.
        for (String provider : locationManager.getAllProviders()) {
            Location fix = new Location(provider);
            fix.setLatitude(25.0375);
            fix.setLongitude(121.5637);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
        }
        host.run(300);
        // The first address line is expected as the current location, and the second line as the
        // first radio option.
        assertEquals(street, screen.currentLocationTextView.getText().toString());
        assertEquals("台北市信義區", screen.radio1.getText().toString());

        screen.findViewById(R.id.locationButton).performClick();
        View today = screen.findViewById(R.id.locationRecyclerView);
        // The list is searched by text from the root of the recycler view, so the check-in is
        // found wherever its row lands.
        assertTrue("the posted check-in is listed for today", waitFor(() -> findText(today, street) != null, 15000));
        // The preference key is the user followed by today's date in yyyyMMdd format; its JSON is
        // expected to mark the check-in as posted with status 1.
        assertTrue(PreferencesUtils.getStringPref(app, USER + "-" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()))
                .contains("\"postStatus\":1"));

        screen.findViewById(R.id.act_web_titleHistory).performClick();
        FoxLocationHistoryActivity history = host.runUntil(FoxLocationHistoryActivity.class, 10000);
        assertNotNull(history);
        View list = history.findViewById(R.id.historyRecyclerView);
        assertTrue("the backend lists the check-in", waitFor(() -> findText(list, street) != null, 15000));
    }

    /**
     * Runs the host in 100 ms steps until the condition holds or the time runs out, then returns
     * one final test of the condition.
     */
    private boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
