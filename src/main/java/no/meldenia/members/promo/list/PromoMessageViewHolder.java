package no.meldenia.members.promo.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.meldenia.members.R;
import no.meldenia.members.promo.message.PromoMessageExpiryHelper;

/**
 * One row of the promo message inbox: the send date, the message text and, for a message past its
 * expiry time, the expired label.
 */
class PromoMessageViewHolder extends RecyclerView.ViewHolder {

    private final TextView dateView;
    private final TextView messageView;
    private final TextView expiredView;

    PromoMessageViewHolder(LinearLayout itemView) {
        super(itemView);
        dateView = itemView.findViewById(R.id.promoMessageDateView);
        messageView = itemView.findViewById(R.id.promoMessageTextView);
        expiredView = itemView.findViewById(R.id.promoMessageExpiredView);
    }

    /**
     * Every view is set on each bind, and the expired label is set both ways, because a recycled
     * row still shows the previous message's state.
     */
    void bind(String message, String date, String expiresAt, View.OnClickListener clickListener) {
        messageView.setText(message);
        dateView.setText(date);
        expiredView.setVisibility(PromoMessageExpiryHelper.hasExpired(expiresAt) ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener(clickListener);
    }
}
