package no.meldenia.members.store.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.domain.Store;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.store.StoreFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store map's own logic: chain icons on cluster items and markers, and the sliding panel with
 * the chosen store. Play services' map cannot run here, so the map's delegates are plain proxies
 * that answer with defaults (and bitmaps wrapped as they are).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreMapTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        context = RuntimeEnvironment.getApplication();
        BitmapDescriptorFactory.zza(fake(zze.class));
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (method.getName().equals("equals")) {
                return proxy == args[0];
            } else if (method.getName().equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (args != null && args.length == 1 && args[0] instanceof android.graphics.Bitmap) {
                return ObjectWrapper.wrap(args[0]);
            } else if (result == CameraPosition.class) {
                return CameraPosition.fromLatLngZoom(new LatLng(59.92, 10.75), 12f);
            } else if (result == boolean.class) {
                return false;
            } else if (result == float.class) {
                return 0f;
            } else if (result == int.class) {
                return 0;
            } else if (result.isInterface()) {
                return fake(result);
            }
            return null;
        });
    }

    /** Runs the panel's slide to its end, frame by frame. */
    private static void settle(SlidingUpPanelLayout panel) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            panel.computeScroll();
        }
    }

    private static Store store(String id, String chainId, String name) {
        Store store = new Store();
        store.id = id;
        store.chainId = chainId;
        store.name = name;
        store.lat = 59.9468;
        store.lng = 10.777;
        return store;
    }

    @Test
    public void clusterItemAndMarkerCarryTheChainsIcon() {
        StoreClusterItem extra = new StoreClusterItem(store("S-1", "07", "Coop Extra Storo"), 0);
        StoreClusterItem mega = new StoreClusterItem(store("S-2", "03", "Coop Mega Grünerløkka"), 1);
        assertEquals(R.drawable.pin_coopextra, extra.getIconReference());
        assertEquals(R.drawable.pin_coopmega, mega.getIconReference());

        GoogleMap map = new GoogleMap(fake(IGoogleMapDelegate.class));
        ClusterIconRenderer renderer = new ClusterIconRenderer(context, map, new ClusterManager<>(context, map), marker -> { });
        MarkerOptions extraMarker = new MarkerOptions();
        renderer.onBeforeClusterItemRendered(extra, extraMarker);
        MarkerOptions megaMarker = new MarkerOptions();
        renderer.onBeforeClusterItemRendered(mega, megaMarker);

        assertEquals("Coop Extra Storo", extraMarker.getTitle());
        assertSame(ClusterIconRenderer.getMarkerIconFromDrawable(context, R.drawable.pin_coopextra), extraMarker.getIcon());
        assertSame(ClusterIconRenderer.getMarkerIconFromDrawable(context, R.drawable.pin_coopmega), megaMarker.getIcon());
        assertNotSame(extraMarker.getIcon(), megaMarker.getIcon());
    }

    @Test
    public void choosingAStoreOnTheMapOpensThePanelWithIt() throws Exception {
        StoreMapActivity activity = Robolectric.setupActivity(StoreMapActivity.class);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidePanel_layout);
        assertEquals(PanelState.HIDDEN, panel.getPanelState());

        activity.onMapReady(new GoogleMap(fake(IGoogleMapDelegate.class)));
        List<Store> stores = new StoreFacade(context).getAllStores();
        activity.onStoresFetched(stores);
        StoreClusterItem storo = new StoreClusterItem(stores.get(0), 0);
        activity.onClusterItemClick(storo);
        settle(panel);

        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals("Coop Extra Storo", ((TextView) activity.findViewById(R.id.find_store_view_title)).getText().toString());
        assertEquals("22 00 10 01", ((TextView) activity.findViewById(R.id.store_phone_number)).getText().toString());

        activity.onClusterItemClick(storo);
        settle(panel);
        assertEquals(PanelState.HIDDEN, panel.getPanelState());
    }
}
