/*
 * Drives the address map flow: the address book's add item, the Kuwait form's map row, the map
 * screen, the place search, and back to the form and the book. A shadow Geocoder answers every
 * lookup with one address the test chooses. setUp grants fine location and sets a last known GPS
 * fix, so the map opens on a known position. openMapFromKuwaitForm leaves the book controller, the
 * form and the intent to the map in fields, which the first test later uses. Results pass back
 * along the screens through receiveResult, each with the intent that opened the screen.
 */
package com.bririnex.fashionsta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.fashionsta.model.AddressModel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Kuwait address form's map row opens the map (the Play services stand-in); a spot picked there, after
 * searching a place, comes back to the form and is saved with the address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.PlacesGeocoder.class, qualifiers = "w360dp-h1200dp")
public class MapTest {

    /** The Geocoder of the device: a test sets the one place every lookup finds. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static, so the shadow instances Robolectric creates see the list the test set;
         * geocoderFinds replaces it with a fresh list.
         */
        static List<Address> found = new ArrayList<>();

        /**
         * Reverse lookups ignore the coordinates and max and return the chosen list as it is.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return found;
        }

        /**
         * Name searches return the same list whatever the name, so any search text finds the
         * chosen place.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return found;
        }
    }

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // The address book and the saving of an address run as the demo customer.
        TestSupport.logInDemo();
        // The device fix is at 29.3759, 47.9774; the first test checks that latitude to show the
        // map opened on the device's position.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(29.3759);
        here.setLongitude(47.9774);
        here.setTime(System.currentTimeMillis());
        // The permission is granted so the app's location permission check passes before it reads
        // the last known fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void formRowOpensTheMapWhosePickedSpotIsSaved() {
        // Every lookup in this test finds the same place, so both the label at opening and the
        // later search resolve to 29.3897, 48.0036.
        geocoderFinds("Kuwait", "Arabian Gulf Street", "Kuwait City", 29.3897, 48.0036);
        PickAddressMapActivity map = openMapFromKuwaitForm();
        assertEquals(29.3759, camera(map).target.latitude, 1e-9); // opened on the device's position
        // The label joins the address line and the locality with ", ".
        assertEquals("Arabian Gulf Street, Kuwait City", text(map, R.id.txtLocation));

        map.findViewById(R.id.relSearch).performClick();
        // The intent the map started for a result; passing this same intent to receiveResult lets
        // the map match it to its request.
        Intent toSearch = shadowOf(map).getNextStartedActivityForResult().intent;
        Activity search = Robolectric.buildActivity(SearchPlacesActivity.class, toSearch).setup().get();
        ((EditText) search.findViewById(R.id.edtSearch)).setText("Kuwait Towers");
        // Through the shadow, the typed name finds the place geocoderFinds set, and the search
        // screen finishes with RESULT_OK.
        search.findViewById(R.id.txtSearch).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The search screen's result intent is handed to the map by hand, because the two
        // activities were built separately.
        shadowOf(map).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        settle();
        assertEquals(48.0036, camera(map).target.longitude, 1e-9); // the camera moved to the place

        View pick = map.findViewById(R.id.relPickLocation);
        // The pick button shows because the place lies in Kuwait, the store country set when
        // opening the form.
        assertEquals(View.VISIBLE, pick.getVisibility());
        pick.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // toMap, kept from openMapFromKuwaitForm, matches the form's request; the form then shows
        // the spot as "latitude, longitude".
        shadowOf(form).receiveResult(toMap, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("29.3897, 48.0036", text(form, R.id.txtMap));

        // Fills the form with first name, last name, city, street and two numeric fields through
        // AddressTest's helper.
        AddressTest.fill(form, "Ali", "Saleh", "Kuwait City", "Arabian Gulf Street", "13001", "55501234");
        form.findViewById(R.id.relCountry).performClick();
        // Row 1 of the country sheet is Kuwait.
        AddressTest.pickInSheet(1); // Kuwait
        form.findViewById(R.id.lnrRegister).performClick();
        settle();
        assertEquals("Address added successfully",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());

        // Pausing and resuming the book kept in a field makes it reload its list, so the new
        // address is shown.
        book.pause().resume(); // the book reloads the addresses; the new one's edit carries the spot the backend kept
        settle();
        ((ListView) book.get().findViewById(R.id.listView1)).getChildAt(2).findViewById(R.id.btnEdit).performClick();
        // The edit button on the third row is expected to open the new address, whose model
        // carries the coordinates the backend stored as strings.
        AddressModel saved = (AddressModel) shadowOf(book.get()).getNextStartedActivity().getSerializableExtra("model");
        assertEquals("Ali", saved.getShippingAddressfirstname());
        assertEquals("29.3897", saved.getLatitude());
        assertEquals("48.0036", saved.getLongitude());
    }

    @Test
    public void spotOutsideTheStoreCountryCannotBePicked() {
        // This time the only place found lies in the United States, outside the store country.
        geocoderFinds("United States", "350 Fifth Avenue", "New York", 40.7484, -73.9857);
        PickAddressMapActivity map = openMapFromKuwaitForm();
        // The label names the unsupported country instead of the address, and the pick button
        // stays hidden.
        assertEquals("Fashionsta not yet available in United States", text(map, R.id.txtLocation));
        assertEquals(View.GONE, map.findViewById(R.id.relPickLocation).getVisibility());
    }

    /**
     * The book, form and toMap fields are set by openMapFromKuwaitForm and read later in the same
     * test.
     */
    private ActivityController<AddressBookActivity> book;
    private AddressFormActivity form;
    private Intent toMap;

    /** With the store country Kuwait: the address book's add item, then the Kuwait form's map row. */
    private PickAddressMapActivity openMapFromKuwaitForm() {
        // The store country is written before the book is built, so the form it opens is the
        // Kuwait form with the map row.
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("country", "KWT").commit();
        book = Robolectric.buildActivity(AddressBookActivity.class).setup();
        settle();
        shadowOf(book.get()).clickMenuItem(R.id.menu_add);
        // The form is built from the intent the book's add item started.
        form = Robolectric.buildActivity(AddressFormActivity.class, shadowOf(book.get()).getNextStartedActivity()).setup().get();
        settle();
        form.findViewById(R.id.relMap).performClick();
        // Kept in a field so the test can later return the map's result to the form.
        toMap = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(PickAddressMapActivity.class.getName(), toMap.getComponent().getClassName());
        PickAddressMapActivity map = Robolectric.buildActivity(PickAddressMapActivity.class, toMap).setup().get();
        settle();
        return map;
    }

    private static void geocoderFinds(String country, String line, String locality, double lat, double lng) {
        Address a = new Address(Locale.ENGLISH);
        a.setCountryName(country);
        a.setAddressLine(0, line);
        a.setLocality(locality);
        a.setLatitude(lat);
        a.setLongitude(lng);
        PlacesGeocoder.found = new ArrayList<>();
        PlacesGeocoder.found.add(a);
    }

    private static com.google.android.gms.maps.model.CameraPosition camera(PickAddressMapActivity map) {
        // A one-element array lets the anonymous callback store the map for the enclosing method.
        final GoogleMap[] got = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                got[0] = googleMap;
            }
        });
        // Read right after getMapAsync, so this relies on the callback having run during that
        // call; otherwise got[0] is null.
        return got[0].getCameraPosition();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles, advances the main looper two seconds for work posted with a delay, then idles again
     * for work that those steps started.
     */
    private static void settle() {
        TestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.idle();
    }
}
