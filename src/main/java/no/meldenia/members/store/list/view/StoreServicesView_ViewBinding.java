/*
 * Binds ten view fields of StoreServicesView, a LinearLayout container and a TextView for each of
 * five services, by looking each up by id in a source view, and clears them again on unbind. The
 * constructor must run before the target reads any of these fields, and unbind works only once per
 * binding.
 */
package no.meldenia.members.store.list.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class StoreServicesView_ViewBinding implements Unbinder {
  private StoreServicesView target;

  /**
   * Each lookup throws if the id is missing from source or the view found is not of the requested
   * class. The quoted field name only feeds that error message, so a layout without, for example,
   * the atm container fails here rather than later with a null field.
   */
  public StoreServicesView_ViewBinding(StoreServicesView target, View source) {
    this.target = target;

    target.norskTippingServiceContainer = Utils.findRequiredViewAsType(source, R.id.norsk_tipping_service_container, "field 'norskTippingServiceContainer'", LinearLayout.class);
    target.norskTippingServiceTextView = Utils.findRequiredViewAsType(source, R.id.norsk_tipping_text_view, "field 'norskTippingServiceTextView'", TextView.class);
    target.postalServiceContainer = Utils.findRequiredViewAsType(source, R.id.postal_service_container, "field 'postalServiceContainer'", LinearLayout.class);
    target.postalServiceTextView = Utils.findRequiredViewAsType(source, R.id.postal_service_text_view, "field 'postalServiceTextView'", TextView.class);
    target.postNordServiceContainer = Utils.findRequiredViewAsType(source, R.id.post_nord_service_container, "field 'postNordServiceContainer'", LinearLayout.class);
    target.postNordTextView = Utils.findRequiredViewAsType(source, R.id.post_nord_text_view, "field 'postNordTextView'", TextView.class);
    target.rikstotoServiceContainer = Utils.findRequiredViewAsType(source, R.id.rikstotto_service_container, "field 'rikstotoServiceContainer'", LinearLayout.class);
    target.riksTotoServiceTextView = Utils.findRequiredViewAsType(source, R.id.rikstoto_service_text_view, "field 'riksTotoServiceTextView'", TextView.class);
    target.atmServiceContainer = Utils.findRequiredViewAsType(source, R.id.atm_service_container, "field 'atmServiceContainer'", LinearLayout.class);
    target.atmServiceTextView = Utils.findRequiredViewAsType(source, R.id.atm_service_text_view, "field 'atmServiceTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // Clearing this.target before the fields makes a second unbind call fail with
    // IllegalStateException instead of nulling the fields again.
    StoreServicesView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.norskTippingServiceContainer = null;
    target.norskTippingServiceTextView = null;
    target.postalServiceContainer = null;
    target.postalServiceTextView = null;
    target.postNordServiceContainer = null;
    target.postNordTextView = null;
    target.rikstotoServiceContainer = null;
    target.riksTotoServiceTextView = null;
    target.atmServiceContainer = null;
    target.atmServiceTextView = null;
  }
}
