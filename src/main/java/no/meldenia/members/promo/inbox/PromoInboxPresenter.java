/*
 * Drives the promo inbox screen. On attach it tracks a screen view, loads messages through the
 * model and hands them to a list adapter on the given RecyclerView. The adapter reports clicks and
 * an empty list back here, and both are passed on to the view.
 */
package no.meldenia.members.promo.inbox;

import android.support.v7.widget.RecyclerView;

import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.promo.list.PromoMessageAdapter;

class PromoInboxPresenter implements PromoMessageInboxContract.PromoMessageInboxPresenter {

    private PromoMessageInboxContract.PromoMessageInboxView view;
    private PromoMessageInboxModel model;
    private RecyclerView promoRecyclerView;
    private PromoMessageAdapter adapter;

    /**
     * Must run before onNewPromoMessageReceived, which uses the model and adapter created here.
     * The model is built first because the adapter reads its list straight away.
     */
    public void onAttach(PromoMessageInboxContract.PromoMessageInboxView view, RecyclerView recyclerView) {
        this.view = view;
        this.promoRecyclerView = recyclerView;

        new UsageTrackerFacade(view.getContext()).trackScreenView("Meldingsinnboks", true);

        initModel();
        initAdapter();
    }

    private void initModel() {
        model = new PromoMessageInboxModel(view.getContext());
        model.preloadMessages();
    }

    private void initAdapter() {
        adapter = new PromoMessageAdapter(this);
        adapter.prepare(model.getPromoMessages());
        promoRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onPromoMessageClicked(PromoMessage promoMessage) {
        view.onPromoMessageClicked(promoMessage);
    }

    @Override
    public void notifyPromoMessagesEmpty() {
        view.showNoPromoMessagesMessage();
    }

    public void onNewPromoMessageReceived() {
        model.preloadMessages();
        adapter.refresh(model.getPromoMessages());
    }
}
