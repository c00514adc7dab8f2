/*
 * Lists the used coupons read from CouponFacade in a RecyclerView, or fades in an empty message
 * when there are none. onCreate loads the list before building the views, because the adapter and
 * the empty-state check both read the coupons field directly. The list is read once per creation
 * and is never refreshed. Each row is a CouponView with its validity line hidden.
 */
package no.meldenia.members.coupons;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortevio.aquarius.utils.CollectionUtils;

import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.coupons.remote.CouponFacade;
import no.meldenia.members.domain.Coupon;
import no.meldenia.members.utils.FontHelper;

public class RedeemedCouponsActivity extends AppCompatActivity {

  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;
  @BindView(R.id.empty_message)
  View emptyMessageView;
  private CouponsAdapter adapter;
  private List<Coupon> coupons;

  public static Intent createLaunchIntent(Context context) {
    return new Intent(context, RedeemedCouponsActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Order matters: updateEmptyState and the adapter both read coupons, so it must be set before
    // setupViews runs.
    loadCoupons();
    setupViews();
  }

  private void loadCoupons() {
    coupons = new CouponFacade(this).getUsedCoupons();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Tracked on every resume, so coming back to the screen is counted again.
    new UsageTrackerFacade(this).trackScreenView("Brukte kuponger", true);
  }

  private void setupViews() {
    setContentView(R.layout.used_coupons_activity);
    ButterKnife.bind(this);

    setupRecyclerView();
    setupToolbar();

    updateEmptyState();
  }

  private void setupToolbar() {
    getSupportActionBar().setHomeActionContentDescription(R.string.content_description_back);
    FontHelper.setActionBarFont(getSupportActionBar(), this, getString(R.string.used_coupons_title));
  }

  private void updateEmptyState() {
    // Only the chosen view is faded in from fully transparent; the other keeps whatever visibility
    // the layout gives it.
    View contentView = CollectionUtils.isNotEmpty(coupons) ? recyclerView : emptyMessageView;
    contentView.setVisibility(View.VISIBLE);
    contentView.setAlpha(0f);
    contentView.animate().alpha(1f).start();
  }

  private void setupRecyclerView() {
    // A fixed size fits because the list does not change after creation.
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new CouponsAdapter();
    recyclerView.setAdapter(adapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar's home arrow finishes this activity instead of navigating to a parent.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  private class CouponsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      CouponView couponView = new CouponView(RedeemedCouponsActivity.this);
      couponView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));

      return new CouponViewHolder(couponView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Only one view type is ever created, so this check always passes here.
      if (holder instanceof CouponViewHolder) {
        CouponViewHolder viewHolder = (CouponViewHolder) holder;
        Coupon coupon = coupons.get(position);
        viewHolder.couponView.bind(coupon);
      }
    }

    @Override
    public int getItemCount() {
      return coupons.size();
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {

      CouponView couponView;

      CouponViewHolder(CouponView itemView) {
        super(itemView);
        couponView = itemView;
        // Hidden once per holder; CouponView.bind never changes validityView's visibility, so it
        // stays hidden across rebinding.
        couponView.validityView.setVisibility(View.GONE);
      }
    }
  }
}
