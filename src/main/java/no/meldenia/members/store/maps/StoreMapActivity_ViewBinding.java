/*
 * Binds StoreMapActivity's store info holder, parent and child store views and sliding panel by id
 * from the content view, and nulls them again on unbind.
 */
package no.meldenia.members.store.maps;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import no.meldenia.members.R;
import no.meldenia.members.store.list.view.FindStoreChildView;
import no.meldenia.members.store.list.view.FindStoreParentView;

public class StoreMapActivity_ViewBinding implements Unbinder {
  private StoreMapActivity target;

  public StoreMapActivity_ViewBinding(StoreMapActivity target, View source) {
    // Every lookup is required, so a layout that lacks one of these ids or holds a different view
    // class throws here, before the activity uses the fields.
    this.target = target;

    target.storeInfoHolder = Utils.findRequiredViewAsType(source, R.id.store_map_activity_store_info_holder, "field 'storeInfoHolder'", RelativeLayout.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", FindStoreParentView.class);
    target.childView = Utils.findRequiredViewAsType(source, R.id.child_view, "field 'childView'", FindStoreChildView.class);
    target.slidePanel = Utils.findRequiredViewAsType(source, R.id.slidePanel_layout, "field 'slidePanel'", SlidingUpPanelLayout.class);
  }

  @Override
  public void unbind() {
    StoreMapActivity target = this.target;
    // A second unbind throws because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storeInfoHolder = null;
    target.parentView = null;
    target.childView = null;
    target.slidePanel = null;
  }
}
