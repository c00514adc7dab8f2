/*
 * Shows the benefit detail lines for one month or year. createIntent puts the period type and
 * first day into the intent. onCreate then gives this view and the launch intent to a
 * BenefitDetailsPresenter. That presenter reads the extras through the keys this view returns,
 * sets the title through initToolbar and supplies the list adapter. The layout and the up
 * navigation are the same as on the overview screen.
 */
package no.meldenia.members.accounting.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import no.meldenia.members.R;
import no.meldenia.members.accounting.BenefitAccountOverviewActivity;
import no.meldenia.members.accounting.overview_list.BenefitTotals;

/**
 * The benefit detail lines of one month or year, opened from the overview.
 */
public class BenefitDetailsActivity extends AppCompatActivity implements BenefitDetailsContract.BenefitDetailView {

    /**
     * Both keys are used when writing the extras in createIntent and are returned to the presenter
     * for reading, so the two sides stay in step only while both use these constants.
     */
    private static final String EXTRA_FIRST_OF = "firstOf";
    private static final String EXTRA_PERIOD_TYPE = "PeriodType";

    private RecyclerView recyclerView;
    private View progressView;
    private TextView messageView;

    /**
     * @param firstOf the period's first day, yyyy-MM-dd
     */
    public static Intent createIntent(Context context, BenefitTotals.PeriodType periodType, String firstOf) {
        // A Java enum is Serializable, so the period type is stored through the Serializable
        // overload of putExtra.
        return new Intent(context, BenefitDetailsActivity.class)
                .putExtra(EXTRA_PERIOD_TYPE, periodType)
                .putExtra(EXTRA_FIRST_OF, firstOf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.benefit_account_activity);
        recyclerView = findViewById(R.id.benefit_list);
        // Here the activity sets the layout manager itself, unlike the overview, which passes it
        // to its presenter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressView = findViewById(R.id.benefit_progress);
        messageView = findViewById(R.id.benefit_message);

        // The presenter is bound once with the intent and is not kept in a field.
        new BenefitDetailsPresenter().onBind(this, getIntent());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void initToolbar(String toolbarTitle) {
        BenefitAccountOverviewActivity.setupActionBar(this, toolbarTitle);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getFromExtraKey() {
        return EXTRA_FIRST_OF;
    }

    @Override
    public String getPeriodExtraKey() {
        return EXTRA_PERIOD_TYPE;
    }

    @Override
    public void onError(String errorMessage) {
        // The list's visibility is left unchanged, so an error only hides progress and shows the
        // text.
        progressView.setVisibility(View.GONE);
        messageView.setText(errorMessage);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void attachAdapterToRecyclerView(BenefitDetailsAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDismissProgressDialog() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showContentVisibility() {
        recyclerView.setVisibility(View.VISIBLE);
    }
}
