/*
 * Binds StoresActivity's six annotated view fields: the constructor looks each one up by id in the
 * source view and assigns it to the activity's package-private field. Butter Knife's required
 * lookups fail with an error that names the field when a view is missing or has the wrong type.
 * unbind nulls every field and the stored target, so a second call throws.
 */
package no.meldenia.members.store.list;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import no.meldenia.members.R;
import no.meldenia.members.store.StoreLocationSearchView;
import no.meldenia.members.store.list.view.StoresMessageView;

public class StoresActivity_ViewBinding implements Unbinder {
  private StoresActivity target;

  public StoresActivity_ViewBinding(StoresActivity target, View source) {
    this.target = target;

    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.stores_activity_layout, "field 'layoutContainer'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.search_toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.postalCodeSearchView = Utils.findRequiredViewAsType(source, R.id.postal_code_search_view, "field 'postalCodeSearchView'", StoreLocationSearchView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.storesMessageView = Utils.findRequiredViewAsType(source, R.id.no_stores_message_view, "field 'storesMessageView'", StoresMessageView.class);
  }

  @Override
  public void unbind() {
    StoresActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutContainer = null;
    target.toolbar = null;
    target.progressBar = null;
    target.postalCodeSearchView = null;
    target.recyclerView = null;
    target.storesMessageView = null;
  }
}
