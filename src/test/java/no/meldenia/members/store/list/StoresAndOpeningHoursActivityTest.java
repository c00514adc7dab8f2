/*
 * Drives the find-store activity under Robolectric. Each test starts MemberServer, grants fine
 * location and builds the activity through its full lifecycle. It then simulates a GPS fix and
 * pumps the main looper until store rows are laid out. The static helpers waitFor, storeRows, text
 * and locateDeviceAt are public because StoreMapTest imports them, so changing their signatures
 * affects both classes. Launched screens are checked through the shadow activity's queue of
 * started intents, and rows are read from the list's attached children.
 */
package no.meldenia.members.store.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import no.meldenia.members.R;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.store.list.view.FindStoreChildView;
import no.meldenia.members.store.list.view.FindStoreParentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The find-store screen against the member server stand-in: nearby stores, postal-code search
 * and the actions of an expanded row.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresAndOpeningHoursActivityTest {

    /**
     * Kept as a field so the lifecycle test can pause, stop, restart and resume the same activity
     * instance.
     */
    private ActivityController<StoresAndOpeningHoursActivity> controller;
    private StoresAndOpeningHoursActivity activity;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        // The permission is granted before setup() so it already holds while the activity runs
        // onCreate through onResume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(StoresAndOpeningHoursActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    /** Runs the main looper until the condition holds (the loads run on background threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition first, so a condition that already holds returns at once. Otherwise
        // it makes up to 200 rounds, each sleeping 25 ms of real time for background threads and
        // advancing the looper clock 50 ms. That is about 5 s real and 10 s looper time before the
        // final assertion fails with "timed out".
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static List<FindStoreParentView> storeRows(RecyclerView list) {
        List<FindStoreParentView> rows = new ArrayList<>();
        // Only attached children are seen, in on-screen order, so index 0 is the top row; children
        // of other view types are dropped by the instanceof check.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FindStoreParentView) {
                rows.add((FindStoreParentView) list.getChildAt(i));
            }
        }
        return rows;
    }

    public static String text(View view, int id) {
        // Throws if the id is missing from the view or does not name a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    /** Sets the device's location, as its GPS reports it now. */
    public static void locateDeviceAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix
        // carries current timestamps on both clocks.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager delivers the fix to the app's registered location listeners.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private void locateAt(double lat, double lng) throws InterruptedException {
        locateDeviceAt(lat, lng);
        // Returns as soon as one row is laid out, not when every row is.
        waitFor(() -> storeRows(list()).size() > 0);
    }

    @Test
    public void nearbyStoresShowNearestFirstWithTodaysOpeningHours() throws Exception {
        locateAt(59.924, 10.759);

        List<FindStoreParentView> rows = storeRows(list());
        assertEquals(3, rows.size());
        assertEquals("Coop Mega Grünerløkka", text(rows.get(0), R.id.find_store_view_title));
        assertEquals("Coop Extra Storo", text(rows.get(1), R.id.find_store_view_title));
        assertEquals("Coop Prix Sandvika", text(rows.get(2), R.id.find_store_view_title));
        // "\p{L}+dag" accepts any day word ending in "dag", so the test passes on every weekday;
        // the hours must be one of the two ranges or "closed".
        assertTrue(text(rows.get(0), R.id.find_store_view_subtitle).matches("\\p{L}+dag (08-22|09-20|closed)"));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.find_store_view_distance).getVisibility());
    }

    @Test
    public void postalCodeSearchListsThatAreasStores() throws Exception {
        locateAt(59.924, 10.759);
        EditText search = activity.findViewById(R.id.search_view_edit_text);
        search.setText("1337");
        // Fires the keyboard's search action on the field, as pressing search would, with postal
        // code 1337 entered.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Waiting for exactly one row means the three nearby rows have been replaced by the search
        // result.
        waitFor(() -> storeRows(list()).size() == 1);
        assertEquals("Coop Prix Sandvika", text(storeRows(list()).get(0), R.id.find_store_view_title));
    }

    @Test
    public void expandedRowCallsTheStore() throws Exception {
        locateAt(59.924, 10.759);
        // The tap expands the row, and its details appear later, so the test waits for the phone
        // view to exist.
        storeRows(list()).get(0).performClick();
        waitFor(() -> list().findViewById(R.id.store_phone_view) != null);

        // The phone view sits two levels inside the row's FindStoreChildView, so two getParent
        // calls reach it; a change to that layout's nesting breaks this cast.
        FindStoreChildView details = (FindStoreChildView) list().findViewById(R.id.store_phone_view).getParent().getParent();
        assertEquals("22 00 10 02", text(details, R.id.store_phone_number));
        details.findViewById(R.id.store_phone_view).performClick();

        // getNextStartedActivity removes the intent from the queue as it returns it.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The shown number "22 00 10 02" becomes a tel URI with a "+47" prefix and no spaces.
        assertEquals("tel:+4722001002", dial.getData().toString());
        // ButterKnife ignores clicks until its re-enable task has run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nearbyStoresLoadWhenTheScreenIsLeftBeforeTheFirstFixAndComesBack() throws Exception {
        // Leaves and returns to the screen before any fix has arrived; the stores must still load
        // once the fix comes after resume.
        controller.pause().stop().restart().resume();
        locateAt(59.924, 10.759);

        assertEquals(3, storeRows(list()).size());
    }

    @Test
    public void directionsToAStoreOfAnUnlistedChainAskForItsNameAlone() throws Exception {
        // Entry 1 of the server's stores array is the store listed first here. Its chainId is
        // changed before the fix, so the list is built from the edited data.
        MemberServer.data().array("stores").get(1).getAsJsonObject().addProperty("chainId", "05");
        locateAt(59.924, 10.759);
        storeRows(list()).get(0).performClick();
        waitFor(() -> list().findViewById(R.id.store_navigation_view) != null);
        list().findViewById(R.id.store_navigation_view).performClick();
        // ButterKnife ignores clicks until its re-enable task has run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        Intent directions = shadowOf(activity).getNextStartedActivity();
        // The query holds a space and then the store name alone, with no chain name before it. The
        // coordinates are the store's own, not the device's.
        assertEquals("geo:59.9237,10.7586?q= Coop Mega Grünerløkka", directions.getData().toString());
    }
}
