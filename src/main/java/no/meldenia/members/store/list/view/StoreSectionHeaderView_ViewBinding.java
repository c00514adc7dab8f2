/*
 * Stores the required section label text view from source in the header's titleView field. unbind
 * clears that field once, and a repeated call throws IllegalStateException because the target is
 * already gone.
 */
package no.meldenia.members.store.list.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class StoreSectionHeaderView_ViewBinding implements Unbinder {
  private StoreSectionHeaderView target;

  public StoreSectionHeaderView_ViewBinding(StoreSectionHeaderView target, View source) {
    this.target = target;

    target.titleView =
        Utils.findRequiredViewAsType(source, R.id.store_section_label_text_view, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    StoreSectionHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
