/*
 * Shows promo messages as RecyclerView rows, inflating one item layout per row and binding its
 * text, dates and a click handler. Clicks and an empty list are reported to the presenter. prepare
 * or refresh must be called before the list is laid out, because getItemCount reads the stored
 * list.
 */
package no.meldenia.members.promo.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.promo.inbox.PromoMessageInboxContract;

public class PromoMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PromoMessageInboxContract.PromoMessageInboxPresenter presenter;
    private List<PromoMessage> promoMessages;

    public PromoMessageAdapter(PromoMessageInboxContract.PromoMessageInboxPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Keeps a reference to the given list. An empty list notifies the presenter on every call,
     * including each refresh.
     */
    public void prepare(List<PromoMessage> messages) {
        this.promoMessages = messages;
        if (messages.size() == 0)
            presenter.notifyPromoMessagesEmpty();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The cast needs item_promo_message's root to be a LinearLayout. Passing attachToRoot
        // false leaves it to the RecyclerView to add the row.
        LinearLayout promoMessageView = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate( R.layout.item_promo_message, parent, false);
        return new PromoMessageViewHolder(promoMessageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder promoMessageViewHolder, int position) {
        PromoMessage message = promoMessages.get(position);
        ((PromoMessageViewHolder) promoMessageViewHolder).bind(
                message.getMessage(),
                message.getDate(),
                message.getExpiresAt(),
                createClickListener(message));
    }

    @NonNull
    private View.OnClickListener createClickListener(PromoMessage message) {
        return view ->
                presenter.onPromoMessageClicked(message);
    }

    @Override
    public int getItemCount() {
        return promoMessages.size();
    }

    /**
     * Runs the empty-list check first, then notifyDataSetChanged redraws every row.
     */
    public void refresh(List<PromoMessage> promoMessages) {
        prepare(promoMessages);
        notifyDataSetChanged();
    }
}
