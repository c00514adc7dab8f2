package no.meldenia.members.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.location.Location;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import java.util.List;

import no.meldenia.members.domain.Store;
import no.meldenia.members.server.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Cached store lists are served while their time to live runs and the user stays within a
 * kilometre; otherwise the server is asked (here it is stopped, so asking fails).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreFacadeCacheTest {

    private Context context;
    private StoreFacade facade;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        context = RuntimeEnvironment.getApplication();
        facade = new StoreFacade(context);
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    private static Location at(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void nearbyStoresComeFromTheCacheOnlyWithinTimeAndDistance() throws Exception {
        // This fetches once from the server, which fills the cache.
        List<Store> fetched = facade.getStoresNearbyWithStoreOffers(at(59.924, 10.759), false);
        // From here on, every call that misses the cache throws RequestExecutorException. 0.0045
        // degrees of latitude is about 500 m. At latitude 59.9 a degree of longitude spans about
        // 55.8 km, so 0.09 degrees is about 5 km.
        MemberServer.stop();

        // 500 m away: the cached list.
        assertEquals(fetched, facade.getStoresNearbyWithStoreOffers(at(59.9285, 10.759), false));
        // 5 km away along the longitude: the server is asked.
        assertThrows(RequestExecutorException.class, () -> facade.getStoresNearbyWithStoreOffers(at(59.924, 10.849), false));
        // The offers-only list was never cached.
        assertThrows(RequestExecutorException.class, () -> facade.getStoresNearbyWithStoreOffers(at(59.924, 10.759), true));

        // Once the time to live has run out, the server is asked again.
        context.getSharedPreferences("store_cache", Context.MODE_PRIVATE).edit()
                .putLong("timestamp_store_nearby_within_proximity", System.currentTimeMillis() - 1).commit();
        // A timestamp 1 ms in the past makes the cached list expired, so the stored value is the
        // expiry time, not the fetch time. commit() writes at once, so the facade sees it on the
        // next call.
        assertThrows(RequestExecutorException.class, () -> facade.getStoresNearbyWithStoreOffers(at(59.924, 10.759), false));
    }

    @Test
    public void allStoresAreCachedUnderTheKeyTheFacadeReads() throws Exception {
        // The server data holds four stores; this call also caches them.
        assertEquals(4, facade.getAllStores().size());
        MemberServer.stop();

        assertEquals(4, facade.getAllStores().size());
        // Cleaning empties the cache the facade reads, so with the server stopped the next call
        // throws.
        new StoreCacheCleaner(context).clean();
        assertThrows(RequestExecutorException.class, () -> facade.getAllStores());
    }
}
