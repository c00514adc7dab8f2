/*
 * Draws store markers on a map. A single store gets an icon from its chain drawable plus its
 * title, and groups of two or more stores are drawn as clusters. Icons are rasterised once per
 * drawable id and kept in a static cache shared by every renderer instance. After each marker is
 * placed, the listener receives the live Marker object.
 */
package no.meldenia.members.store.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class ClusterIconRenderer extends DefaultClusterRenderer<StoreClusterItem> {

    private Context context;
    /**
     * Keyed by drawable resource id and static, so it outlives any one renderer. Nothing here
     * removes entries, so each distinct drawable is painted once per process.
     */
    private static SparseArray<BitmapDescriptor> paintedDrawables = new SparseArray<BitmapDescriptor>();
    private ClusterItemRenderedListener listener;

    public ClusterIconRenderer(Context context, GoogleMap map, ClusterManager<StoreClusterItem> clusterManager, ClusterItemRenderedListener itemRenderedListener) {
        super(context, map, clusterManager);
        this.context = context;
        this.listener = itemRenderedListener;
    }

    @Override
    protected void onBeforeClusterItemRendered(StoreClusterItem item, MarkerOptions markerOptions) {
        markerOptions.icon(getMarkerIconFromDrawable(context, item.getIconReference()));
        markerOptions.title(item.getTitle());
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onClusterItemRendered(StoreClusterItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        listener.onClusterItemRendered(marker);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<StoreClusterItem> cluster) {
        // A group of exactly one store is drawn as that store's own marker. Two or more stores
        // falling into one group share a single cluster icon.
        return cluster.getSize() > 1;
    }

    /**
     * Returns the cached descriptor on a hit. On a miss it draws the drawable at its intrinsic
     * size into a new ARGB bitmap, wraps it, caches it by id and returns it.
     */
    public static BitmapDescriptor getMarkerIconFromDrawable(Context context, int drawableReference) {

        if (paintedDrawables.get(drawableReference) != null) {
            return paintedDrawables.get(drawableReference);
        }

        Drawable drawable = ContextCompat.getDrawable(context, drawableReference);
        Canvas canvas = new Canvas();
        // A drawable with no intrinsic size reports -1, which makes createBitmap throw, so the
        // resource needs fixed dimensions.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(bitmap);
        paintedDrawables.put(drawableReference, bmd);
        return bmd;
    }
}
