/*
 * Shows the member's benefit overview list and opens a period's details when a row is tapped.
 * onCreate inflates the layout shared with the details screen, sets the action bar title and hands
 * the list to a BenefitOverviewPresenter, which has this activity as its view. The view methods
 * switch between three views: the progress view, the message view and the list. The presenter is
 * bound in onCreate and detached in onDestroy.
 */
package no.meldenia.members.accounting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import no.meldenia.members.R;
import no.meldenia.members.accounting.details.BenefitDetailsActivity;
import no.meldenia.members.accounting.overview_list.BenefitAccountContract;
import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.utils.FontHelper;

/**
 * The member's benefit overview: this year's total, the months of this year and the last years.
 * A row opens the details of its period.
 */
public class BenefitAccountOverviewActivity extends AppCompatActivity implements BenefitAccountContract.BenefitAccountView {

    private BenefitOverviewPresenter presenter;
    private RecyclerView recyclerView;
    private View progressView;
    private TextView messageView;

    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, BenefitAccountOverviewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.benefit_account_activity);
        recyclerView = findViewById(R.id.benefit_list);
        progressView = findViewById(R.id.benefit_progress);
        messageView = findViewById(R.id.benefit_message);
        setupActionBar(this, getString(R.string.benefit_accounting_title));

        // The presenter is created fresh for each activity instance and kept only in this field,
        // so a recreated activity gets a new one.
        presenter = new BenefitOverviewPresenter();
        presenter.onBind(this);
        presenter.initRecyclerView(recyclerView, new LinearLayoutManager(this));
    }

    /**
     * Up navigation and the font title of the benefit screens.
     */
    public static void setupActionBar(AppCompatActivity activity, String title) {
        // getSupportActionBar returns null when the theme has no action bar; then no title or up
        // button is set and the call does nothing. BenefitDetailsActivity.initToolbar reuses this
        // method, so both screens get the same up button and title font.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.content_description_back);
            FontHelper.setActionBarFont(actionBar, activity, title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this activity rather than building a parent intent, so the user returns to
        // whatever screen is below it in the back stack.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter before the activity is torn down.
        presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public void onEntityClicked(BenefitTotals entity) {
        // The details screen gets the row's period type (month or year) and its first day, which
        // are enough to pick the period.
        startActivity(BenefitDetailsActivity.createIntent(this, entity.getPeriod(), entity.getFirstOf()));
    }

    @Override
    public void onShowErrorMessage(String messageToDisplay) {
        // An error hides the progress view and shows the text, but leaves the list's visibility as
        // it was.
        progressView.setVisibility(View.GONE);
        messageView.setText(messageToDisplay);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismissProgressDialog() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onShowOtherGuiMembers() {
        messageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(String errorMessage) {
        // onError and onShowErrorMessage show a message in the same way.
        onShowErrorMessage(errorMessage);
    }
}
