/*
 * Cluster manager that remembers the renderer it was given, so callers can fetch it back typed as
 * ClusterIconRenderer.
 */
package no.meldenia.members.store.maps;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;

public class StoreClusterManager<S> extends ClusterManager<StoreClusterItem> {

    private ClusterRenderer<StoreClusterItem> renderer;

    StoreClusterManager(Context context, GoogleMap map) {
        super(context, map);
    }

    public ClusterIconRenderer getRenderer(){
        // Returns null before setRenderer has been called. The cast throws ClassCastException if a
        // different renderer type was set.
        return (ClusterIconRenderer) renderer;
    }

    @Override
    public void setRenderer(ClusterRenderer<StoreClusterItem> renderer) {
        this.renderer = renderer;
        super.setRenderer(renderer);
    }
}
