/*
 * Binds FindStoreParentView's five fields to views under source and makes the whole source view a
 * debounced tap target that calls onStoreClicked. unbind nulls the fields and removes the
 * listener, and throws IllegalStateException if the bindings are already cleared.
 */
package no.meldenia.members.store.list.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class FindStoreParentView_ViewBinding implements Unbinder {
  private FindStoreParentView target;

  private View source;

  public FindStoreParentView_ViewBinding(final FindStoreParentView target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.find_store_view_title, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.find_store_view_subtitle, "field 'subtitleView'", TextView.class);
    target.distanceView =
        Utils.findRequiredViewAsType(source, R.id.find_store_view_distance, "field 'distanceView'", TextView.class);
    target.storeLogo =
        Utils.findRequiredViewAsType(source, R.id.store_logo, "field 'storeLogo'", ImageView.class);
    target.expandIconView =
        Utils.findRequiredViewAsType(source, R.id.expand_icon_view, "field 'expandIconView'", ImageView.class);
    // source is kept only so unbind can remove the listener set on it.
    this.source = source;
    source.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStoreClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FindStoreParentView target = this.target;
    // Nulling target first turns a second unbind into an exception instead of a silent repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.subtitleView = null;
    target.distanceView = null;
    target.storeLogo = null;
    target.expandIconView = null;

    source.setOnClickListener(null);
    source = null;
  }
}
