/*
 * Shows which in-store services a store offers. bind first hides every service container, then for
 * each InStoreService shows the container that matches its type and sets its label to the service
 * name. Only five service types have a container, and all other types are skipped. Because hiding
 * comes first, a reused view never keeps a service visible from the previous store.
 */
package no.meldenia.members.store.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.domain.InStoreService;

public class StoreServicesView extends LinearLayout {

  @BindView(R.id.atm_service_text_view)
  TextView atmServiceTextView;
  @BindView(R.id.norsk_tipping_service_container)
  LinearLayout norskTippingServiceContainer;
  @BindView(R.id.norsk_tipping_text_view)
  TextView norskTippingServiceTextView;
  @BindView(R.id.rikstotto_service_container)
  LinearLayout rikstotoServiceContainer;
  @BindView(R.id.rikstoto_service_text_view)
  TextView riksTotoServiceTextView;
  @BindView(R.id.postal_service_container)
  LinearLayout postalServiceContainer;
  @BindView(R.id.postal_service_text_view)
  TextView postalServiceTextView;
  @BindView(R.id.post_nord_service_container)
  LinearLayout postNordServiceContainer;
  @BindView(R.id.post_nord_text_view)
  TextView postNordTextView;
  @BindView(R.id.atm_service_container)
  LinearLayout atmServiceContainer;

  public StoreServicesView(Context context) {
    super(context);
    init(context);
  }

  public StoreServicesView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public StoreServicesView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    inflate(context, R.layout.store_services_view, this);
    ButterKnife.bind(this);
  }

  /**
   * storeServices must be non-null; an empty list leaves every container hidden. If the same type
   * appears twice, the same container is shown and the later service name overwrites the earlier
   * one.
   */
  public void bind(List<InStoreService> storeServices) {
    hideAll();
    for (InStoreService storeService : storeServices) {
      switch (storeService.getServiceType()) {
        case ATM:
          showService(atmServiceTextView, atmServiceContainer, storeService.getServiceName());
          break;
        case RIKSTOTO:
          showService(riksTotoServiceTextView, rikstotoServiceContainer, storeService.getServiceName());
          break;
        case MONEY_GAMES:
          showService(norskTippingServiceTextView, norskTippingServiceContainer, storeService.getServiceName());
          break;
        case POST:
          showService(postalServiceTextView, postalServiceContainer, storeService.getServiceName());
          break;
        case MY_PACK:
          showService(postNordTextView, postNordServiceContainer, storeService.getServiceName());
          break;
        // Types without a container here are ignored rather than reported.
        default:
          break;
      }
    }
  }

  /**
   * Only the containers are hidden; the labels keep their old text until showService sets them
   * again.
   */
  private void hideAll() {
    norskTippingServiceContainer.setVisibility(GONE);
    postalServiceContainer.setVisibility(GONE);
    postNordServiceContainer.setVisibility(GONE);
    rikstotoServiceContainer.setVisibility(GONE);
    atmServiceContainer.setVisibility(GONE);
  }

  /**
   * The text is set before the container becomes visible, so an old label is never shown.
   */
  private void showService(TextView textView, LinearLayout serviceContainer, String serviceName) {
    textView.setText(serviceName);
    serviceContainer.setVisibility(VISIBLE);
  }
}
