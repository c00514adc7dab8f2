/*
 * Shows a store-list message with an optional action button below a separator, and sends button
 * taps to a StoreListListener. The show methods set only the text alignment, the button text and
 * the visibility. The message text comes from setMessage, and the listener call a tap makes comes
 * from the type last given to setMessageType, so a caller sets both separately. The listener must
 * be set before the button can be tapped.
 */
package no.meldenia.members.store.list.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import no.meldenia.members.R;
import no.meldenia.members.store.list.StoreListListener;
import com.tortevio.aquarius.utils.DisplayUtils;
import no.meldenia.members.utils.FontHelper;

public class StoresMessageView extends LinearLayout {

    public enum ErrorType {
        RETRY, OPEN_PERMISSION_SETTING, OPEN_LOCATION_SETTING,
        SEARCH_TIP, NO_RESULT
    }

    /**
     * Picks the listener call in errorMessageActionButtonClicked; only setMessageType assigns it,
     * so it stays null until that is called.
     */
    private ErrorType messageType;

    private Context context;
    private StoreListListener listener;

    @BindView(R.id.error_message_action_button)
    TextView actionButton;

    @BindView(R.id.separator)
    View separator;

    @BindView(R.id.benefit_account_error_text_view)
    TextView messageTextView;

    public StoresMessageView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public StoresMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public StoresMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The layout is inflated into this view before binding because binding looks up the
        // button, separator and text view among the inflated children; all three constructors end
        // here.
        inflate(context, R.layout.stores_activity_error_message_view, this);
        ButterKnife.bind(this);

        messageTextView.setTypeface(FontHelper.getProximaNova(getContext()));
        messageTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        actionButton.setTypeface(FontHelper.getProximaNovaMedium(getContext()));
        actionButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    public void setStoreListener(StoreListListener listener) {
        this.listener = listener;
    }

    /**
     * Gives the same text, chevron and visibility as showOpenLocationError; which settings screen
     * a tap opens depends only on the message type that was set.
     */
    public void showOpenSettingsError() {
        applyLayout(Gravity.CENTER, 0);
        actionButton.setText(R.string.stores_open_settings_action_button_text);
        actionButton.setCompoundDrawables(null, null, ContextCompat.getDrawable(context, R.drawable.ic_chevron_right), null);
        actionButton.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
    }

    public void showOpenLocationError() {
        applyLayout(Gravity.CENTER, 0);
        actionButton.setText(R.string.stores_open_settings_action_button_text);
        actionButton.setCompoundDrawables(null, null, ContextCompat.getDrawable(context, R.drawable.ic_chevron_right), null);
        actionButton.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
    }

    public void showRetryError() {
        applyLayout(Gravity.CENTER, 0);
        actionButton.setText(R.string.stores_retry_action_button_text);
        actionButton.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
    }

    public void hideAction() {
        applyLayout(Gravity.CENTER, 0);
        actionButton.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
    }

    public void showAlignedMessage() {
        // The 16 is in dp, and applyLayout turns it into pixels for the text view's left margin;
        // the other show methods pass 0 and get no margin.
        applyLayout(Gravity.START, 16);
        actionButton.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    /**
     * The binding class attaches this to the action button through a debouncing click listener.
     * SEARCH_TIP and NO_RESULT match no branch, so a tap with either type does nothing.
     */
    @OnClick
    void errorMessageActionButtonClicked() {
        if(messageType.equals(ErrorType.OPEN_PERMISSION_SETTING)) {
            listener.openAppSettings();
        } else if(messageType.equals(ErrorType.OPEN_LOCATION_SETTING)) {
            listener.openLocationSettings();
        } else if(messageType.equals(ErrorType.RETRY)) {
            listener.onLocationRetry();
        }
    }

    /**
     * New LayoutParams replace the old ones on every call, so a margin set by showAlignedMessage
     * is dropped again by any later call that passes 0.
     */
    private void applyLayout(int gravity, int leftMargin) {
        messageTextView.setGravity(gravity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (leftMargin > 0) {
            layoutParams.setMargins(DisplayUtils.dpToPixels(getResources(), leftMargin), 0, 0, 0);
        }
        messageTextView.setLayoutParams(layoutParams);
    }

    public void setMessageType(ErrorType messageType) {
        this.messageType = messageType;
    }
}
