/*
 * Shows one promo message carried in the launch intent as a Serializable extra. onCreate binds the
 * views and buttons, attaches PromoMessagePresenterImpl and then forwards the message to it. The
 * view methods below are how the screen gets its title, text, action label and picture. They also
 * set the visibility of the picture, button and expired label, show an invalid-link toast and
 * finally reveal the content view through showPromoMessage. Delete asks the presenter to delete
 * and closes the screen, and the inbox reloads when it restarts.
 */
package no.meldenia.members.promo.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import no.meldenia.members.R;
import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.utils.FontHelper;

/**
 * One promo message: its picture, title and text, an expired label, the action button and delete.
 */
public class PromoMessageActivity extends AppCompatActivity implements PromoMessageContract.PromoMessageView {

    private static final String EXTRA_PROMO_MESSAGE = "promo_extra";

    /**
     * Built with the activity, but it only gets its view in onCreate through onAttach.
     */
    private final PromoMessageContract.PromoMessagePresenter presenter = new PromoMessagePresenterImpl();

    private View contentView;
    private ImageView imageView;
    private TextView titleView;
    private TextView messageView;
    private View expiredView;
    private Button actionButton;

    public static Intent createLaunchIntent(Context context, PromoMessage promoMessage) {
        Intent intent = new Intent(context, PromoMessageActivity.class);
        // Put as Serializable and read back with getSerializableExtra in onCreate, so the message
        // type must stay Serializable.
        intent.putExtra(EXTRA_PROMO_MESSAGE, promoMessage);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_message_activity);
        contentView = findViewById(R.id.promoMessageContentView);
        imageView = findViewById(R.id.promoMessageImageView);
        titleView = findViewById(R.id.promoMessageTitleView);
        messageView = findViewById(R.id.promoMessageTextView);
        expiredView = findViewById(R.id.promoMessageExpiredView);
        actionButton = findViewById(R.id.promoMessageActionButton);

        actionButton.setOnClickListener(view -> presenter.onActionButtonPressed());
        // The screen closes right after the presenter is told, without waiting for any result.
        findViewById(R.id.promoMessageDeleteButton).setOnClickListener(view -> {
            presenter.onDeletePressed();
            finish();
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Attached before the message is forwarded, so the view is in place when the presenter
        // starts filling it.
        presenter.onAttach(this);
        // With no extra under this key the presenter receives null.
        presenter.onForwardPromoMessageToModel((PromoMessage) getIntent().getSerializableExtra(EXTRA_PROMO_MESSAGE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
    public void setActivityTitle(@Nullable String title) {
        // Without an action bar the title is not shown anywhere.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            FontHelper.setActionBarFont(actionBar, this, title);
        }
    }

    @Override
    public void setPromoMessageTitle(@Nullable String title) {
        titleView.setText(title);
        // A null or empty title hides the title view instead of leaving an empty line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setMessage(String promoMessage) {
        messageView.setText(promoMessage);
    }

    @Override
    public void setActionText(String actionText) {
        // An empty or null label keeps whatever text the button already has.
        if (!TextUtils.isEmpty(actionText)) {
            actionButton.setText(actionText);
        }
    }

    @Override
    public void setActionButtonVisibility(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        actionButton.setVisibility(visibility);
    }

    @Override
    public void setPromoMessageVisibility(int visibility) {
        // Applies to the picture view.
        imageView.setVisibility(visibility);
    }

    @Override
    public void setExpiresViewVisibility(int visibility) {
        expiredView.setVisibility(visibility);
    }

    @Override
    public void onSetPromoImage(Drawable errorDrawable) {
        // Replaces the picture with the given drawable.
        imageView.setImageDrawable(errorDrawable);
    }

    @Override
    public void onInvalidUrlForPromoMessage(String invalidUrlErrorMessage) {
        // A long toast, so the screen itself stays as it is.
        Toast.makeText(this, invalidUrlErrorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPromoMessage() {
        contentView.setVisibility(View.VISIBLE);
    }
}
