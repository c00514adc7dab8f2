/*
 * Tests the leaflet screen, StoreOffersActivity in this package, and the store picker of the same
 * simple name in store.list, which is written out in full. In the first test a click starts the
 * picker for a result. The picker is built from that intent, the device is placed and the first
 * row is tapped. The result is then handed back to the leaflet, which must show the store, load
 * its leaflet and save it as the preferred store. The other tests cover a failed image load and a
 * text search in the picker. The list helpers come from StoresAndOpeningHoursActivityTest.
 */
package no.meldenia.members.store;

import static no.meldenia.members.store.list.StoresAndOpeningHoursActivityTest.locateDeviceAt;
import static no.meldenia.members.store.list.StoresAndOpeningHoursActivityTest.storeRows;
import static no.meldenia.members.store.list.StoresAndOpeningHoursActivityTest.text;
import static no.meldenia.members.store.list.StoresAndOpeningHoursActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import no.meldenia.members.R;
import no.meldenia.members.domain.DailyHours;
import no.meldenia.members.domain.OpeningHours;
import no.meldenia.members.domain.Store;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.testing.WebRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The leaflet screen and its store picker: the store chosen in the picker comes back and its
 * leaflet is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreOffersActivityTest {

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        // Granted before any activity is built, so every activity in these tests already holds the
        // location permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    @Test
    public void storeChosenInThePickerIsShownWithItsLeaflet() throws Exception {
        StoreOffersActivity leaflet = Robolectric.setupActivity(StoreOffersActivity.class);
        leaflet.findViewById(R.id.select_store_view).performClick();
        // Captures the intent started for a result instead of launching it.
        ShadowActivity.IntentForResult pick = shadowOf(leaflet).getNextStartedActivityForResult();
        assertEquals(no.meldenia.members.store.list.StoreOffersActivity.class.getName(),
                pick.intent.getComponent().getClassName());

        no.meldenia.members.store.list.StoreOffersActivity picker = Robolectric.buildActivity(
                no.meldenia.members.store.list.StoreOffersActivity.class, pick.intent).setup().get();
        // The device is placed only after the picker is set up. The rows are then awaited, because
        // they appear later.
        locateDeviceAt(59.947, 10.777);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        waitFor(() -> storeRows(list).size() > 0);
        // Only stores with offers are offered: Storo, then Sandvika.
        assertEquals(2, storeRows(list).size());
        assertEquals("Coop Extra Storo", text(storeRows(list).get(0), R.id.find_store_view_title));
        storeRows(list).get(0).performClick();

        // The picker returns RESULT_OK with the chosen Store, ID "S-1", under "EXTRA_STORE".
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("S-1", ((Store) result.getSerializableExtra("EXTRA_STORE")).id);

        // Robolectric does not route results between activities, so the picker's result is handed
        // to the leaflet here.
        shadowOf(leaflet).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("Coop Extra Storo", text(leaflet.findViewById(R.id.select_store_view), R.id.find_store_view_title));
        WebView web = leaflet.findViewById(R.id.store_offers_web_view);
        // The leaflet URL carries the chosen store's id as its query value.
        assertEquals("https://leaflet.shop.example/aviser/app/?id=S-1", shadowOf(web).getLastLoadedUrl());
        assertEquals("S-1", new StoreFacade(leaflet).getPreferredStoreForMembership().id);
        // ButterKnife ignores clicks until its re-enable task has run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMissingImageLeavesTheLeafletShown() {
        // A store with only the fields filled here, including today's opening hours text. It is
        // passed to the leaflet through createIntentForStore.
        Store storo = new Store();
        storo.id = "S-1";
        storo.chainId = "07";
        storo.name = "Coop Extra Storo";
        storo.openingHours = new OpeningHours();
        storo.openingHours.today = new DailyHours();
        storo.openingHours.today.text = "07-23";
        StoreOffersActivity leaflet = Robolectric.buildActivity(StoreOffersActivity.class,
                StoreOffersActivity.createIntentForStore(RuntimeEnvironment.getApplication(), storo)).setup().get();
        WebView web = leaflet.findViewById(R.id.store_offers_web_view);

        // Calls the web view client directly with a failed sub-resource request, an image on the
        // leaflet host that was not found.
        shadowOf(web).getWebViewClient().onReceivedError(web,
                WebRequests.subResource("https://leaflet.shop.example/aviser/app/forside.jpg"), WebRequests.hostNotFound());
        // An image failing to load must leave the web view visible.
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void pickerShowsEverySearchResultWithoutSavedStores() throws Exception {
        // The picker is opened directly through createIntent, with no leaflet screen before it.
        no.meldenia.members.store.list.StoreOffersActivity picker = Robolectric.buildActivity(
                no.meldenia.members.store.list.StoreOffersActivity.class,
                no.meldenia.members.store.list.StoreOffersActivity.createIntent(RuntimeEnvironment.getApplication(), true, false, null))
                .setup().get();
        EditText search = picker.findViewById(R.id.search_view_edit_text);
        search.setText("1337");
        // Sets the query, then sends the search action that a keyboard's search key would send.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView list = picker.findViewById(R.id.recycler_view);
        waitFor(() -> storeRows(list).size() > 0);
        // The query "1337" must bring up Coop Prix Sandvika as the first row.
        assertEquals("Coop Prix Sandvika", text(storeRows(list).get(0), R.id.find_store_view_title));
    }
}
