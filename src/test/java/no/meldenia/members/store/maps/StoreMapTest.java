/*
 * Opens StoreMapActivity on a device fixed at the same coordinates as the list test, reusing that
 * test's locateDeviceAt and waitFor. Markers are read from ShadowMapFragment's markers list, where
 * each marker is a map of properties keyed "Title", "Icon" and "Visible". The first test reaches
 * the map through the finder's "Vis kart" menu item, so the map gets the intent the finder built.
 * The second test launches the map directly. Panel changes are animated, so settle pumps frames
 * before each panel assertion.
 */
package no.meldenia.members.store.maps;

import static no.meldenia.members.store.list.StoresAndOpeningHoursActivityTest.locateDeviceAt;
import static no.meldenia.members.store.list.StoresAndOpeningHoursActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.time.Duration;
import java.util.Map;

import no.meldenia.members.R;
import no.meldenia.members.ShadowMapFragment;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.store.list.StoresAndOpeningHoursActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * The store map, opened from the finder's "Vis kart" on a device with a location, on the map
 * renderer's stand-in (ShadowMapFragment): the stores as markers with their chain's pin, and the
 * sliding panel with the store whose marker is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreMapTest {

    /**
     * Used to build the expected pin icons for comparison.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is simulated in setUp, before either activity is built.
        locateDeviceAt(59.924, 10.759);
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    private static Map<String, Object> marker(ShadowMapFragment map, String title) {
        // Returns the first marker whose "Title" equals the given title, or null; calling
        // title.equals keeps markers without a title from throwing.
        return map.markers.stream().filter(marker -> title.equals(marker.get("Title"))).findFirst().orElse(null);
    }

    /** Runs the panel's slide to its end, frame by frame. */
    private static void settle(SlidingUpPanelLayout panel) {
        // 60 frames of 20 ms advance the looper 1.2 s. computeScroll is called by hand each frame
        // so the panel's slide moves on.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            panel.computeScroll();
        }
    }

    @Test
    public void visKartShowsTheStoresAsMarkersAndATappedOneOpensThePanelWithIt() throws Exception {
        StoresAndOpeningHoursActivity finder = Robolectric.setupActivity(StoresAndOpeningHoursActivity.class);
        shadowOf(finder).clickMenuItem(R.id.find_store_menu_show_map);
        StoreMapActivity activity = Robolectric.buildActivity(StoreMapActivity.class,
                shadowOf(finder).getNextStartedActivityForResult().intent).setup().get();
        ShadowMapFragment map = Shadow.extract(activity.getFragmentManager().findFragmentById(R.id.map));
        waitFor(() -> marker(map, "Coop Extra Storo") != null && marker(map, "Coop Mega Grünerløkka") != null
                && marker(map, "Coop Prix Sandvika") != null && marker(map, "Coop Obs Lade") != null);
        // assertSame, not assertEquals: it holds only if getMarkerIconFromDrawable returns the
        // very object the marker was given for that drawable.
        assertSame(ClusterIconRenderer.getMarkerIconFromDrawable(context, R.drawable.pin_coopextra), marker(map, "Coop Extra Storo").get("Icon"));
        assertSame(ClusterIconRenderer.getMarkerIconFromDrawable(context, R.drawable.pin_coopmega), marker(map, "Coop Mega Grünerløkka").get("Icon"));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidePanel_layout);
        // No marker has been tapped yet, so the panel is hidden.
        assertEquals(PanelState.HIDDEN, panel.getPanelState());

        // The first tap on a marker brings the panel up collapsed, filled with that store's title
        // and phone number.
        map.clickMarker("Coop Extra Storo");
        settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals("Coop Extra Storo", ((TextView) activity.findViewById(R.id.find_store_view_title)).getText().toString());
        assertEquals("22 00 10 01", ((TextView) activity.findViewById(R.id.store_phone_number)).getText().toString());

        // Tapping the same marker again hides the panel, so a repeat tap toggles it.
        map.clickMarker("Coop Extra Storo");
        settle(panel);
        assertEquals(PanelState.HIDDEN, panel.getPanelState());
    }

    @Test
    public void myPositionAfterZoomingOutStaysTheUsersAndShowsWhenZoomingIn() throws Exception {
        StoreMapActivity activity = Robolectric.setupActivity(StoreMapActivity.class);
        ShadowMapFragment map = Shadow.extract(activity.getFragmentManager().findFragmentById(R.id.map));
        waitFor(() -> marker(map, "Coop Extra Storo") != null);
        // Zoomed out to 8 before "my location" is pressed, which is the case named by this test.
        map.zoomTo(8f);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.navigate_to_my_location);
        shadowOf(Looper.getMainLooper()).idle();
        // The info window of the user's own marker opens no store.
        map.clickInfoWindow("Du er her!");
        shadowOf(Looper.getMainLooper()).idle();
        // The panel staying hidden shows the user's own marker opened no store.
        assertEquals(PanelState.HIDDEN, ((SlidingUpPanelLayout) activity.findViewById(R.id.slidePanel_layout)).getPanelState());

        map.zoomTo(8f);
        shadowOf(Looper.getMainLooper()).idle();
        // Zooming out and back in to 14 must leave a visible marker titled "Du er her!".
        map.zoomTo(14f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.markers.stream().anyMatch(marker -> "Du er her!".equals(marker.get("Title")) && Boolean.TRUE.equals(marker.get("Visible"))));
    }
}
