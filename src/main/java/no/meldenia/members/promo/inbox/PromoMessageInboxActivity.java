/*
 * Shows the stored promo messages in a RecyclerView that PromoInboxPresenter fills, with this
 * activity as its view. A PromoMessageBroadcastReceiver bound to this activity calls
 * onPromoMessageReceived when a promo push arrives. onRestart takes the same path when the user
 * comes back from another screen. Both paths hide the empty view and ask the presenter to reload.
 * A tapped row comes back through onPromoMessageClicked and opens the message in
 * PromoMessageActivity.
 */
package no.meldenia.members.promo.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import no.meldenia.members.R;
import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.promo.PromoMessageBroadcastListener;
import no.meldenia.members.promo.PromoMessageBroadcastReceiver;
import no.meldenia.members.promo.message.PromoMessageActivity;
import no.meldenia.members.utils.FontHelper;

/**
 * The promo message inbox: the stored messages, newest first. A message opens in its own screen,
 * and the list reloads when a promo push arrives.
 */
public class PromoMessageInboxActivity extends AppCompatActivity
        implements PromoMessageInboxContract.PromoMessageInboxView, PromoMessageBroadcastListener {

    /**
     * Created in onCreate and given both this view and the list, so filling the rows is its job.
     */
    private PromoInboxPresenter presenter;
    private PromoMessageBroadcastReceiver receiver;
    private View emptyView;

    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, PromoMessageInboxActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_message_inbox_activity);
        setupActionBar();

        // Set VISIBLE by showNoPromoMessagesMessage and GONE by onPromoMessageReceived before each
        // reload.
        emptyView = findViewById(R.id.promoMessageEmptyView);
        RecyclerView recyclerView = findViewById(R.id.promoMessageRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        presenter = new PromoInboxPresenter();
        presenter.onAttach(this, recyclerView);

        // From here until onDestroy, push broadcasts reach onPromoMessageReceived through this
        // receiver.
        receiver = new PromoMessageBroadcastReceiver();
        receiver.bindListener(this);
        receiver.registerWithActivity(this);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            FontHelper.setActionBarFont(actionBar, this, getString(R.string.promo_inbox_title));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A message may have been deleted in its own screen.
        onPromoMessageReceived();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no broadcast reaches the listener once the
        // activity is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, returning to whichever screen opened the inbox.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showNoPromoMessagesMessage() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPromoMessageClicked(PromoMessage promoMessage) {
        startActivity(PromoMessageActivity.createLaunchIntent(this, promoMessage));
    }

    @Override
    public void onPromoMessageReceived() {
        // Hidden before the reload; showNoPromoMessagesMessage is the only call here that makes it
        // visible again.
        emptyView.setVisibility(View.GONE);
        presenter.onNewPromoMessageReceived();
    }

    @Override
    public void onMyOffersBadgePushReceived() {
    }
}
